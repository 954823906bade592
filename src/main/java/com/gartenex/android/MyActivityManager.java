/*
 * Lazy singleton that keeps a list of open activities, single slots for a main activity, a
 * send-record activity and a send-record list fragment, and a stored host height. Screens add
 * themselves on create and remove themselves on destroy. exit finishes every listed activity, and
 * clearTopActivity finishes the one added most recently.
 */
package com.gartenex.android;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;

import java.util.LinkedList;
import java.util.List;

public class MyActivityManager extends Application {
	private static MyActivityManager instance;
	private List<Activity> mList = new LinkedList<Activity>();
	private Activity sendRecordActiviy;
	private Activity mainActivity;
	private Fragment sendRecordListFragment;
	private int hostHeight;
	private MyActivityManager() {}

	public int getHostHeight() {
		return hostHeight;
	}

	public void setHostHeight(int hostHeight) {
		this.hostHeight = hostHeight;
	}

	// 单例模式中获取唯一的MyActivityManager实例
	public synchronized static MyActivityManager getInstance() {  
        if(null == instance) {  
            instance = new MyActivityManager();  
        }  
        return instance;  
    }  
   
	// 添加Activity到容器中  
	public void addActivity(Activity activity)  {  
	    mList.add(activity);  
	 }

	public void removeActivity(Activity activity) {
		mList.remove(activity);
	}
	
	public void addSendRecordActivity(Activity activity){
		sendRecordActiviy = activity;
	}
	
	public Activity getSendRecordActivity(){
		return sendRecordActiviy;
	}
	public void addMainActivity(Activity activity){
		mainActivity = activity;
	}
	
	public Activity getMainActivity(){
		return mainActivity;
	}
	/**
	 * Call addMainActivity first; otherwise mainActivity is null and this throws.
	 */
	public void finishMainActivity(){
		mainActivity.finish();
	}
	
	public void addSendRecordListFragment(Fragment fragment){
		sendRecordListFragment = fragment;
	}
	public Fragment getSendRecordListFragment(){
		return sendRecordListFragment;
	}
	
	public void clearSendRecordListFragment(){
		sendRecordListFragment = null;
	}
	
	/**
	 * The last element is the activity added most recently. On an empty list, get(-1) throws
	 * IndexOutOfBoundsException.
	 */
	public void clearTopActivity(){
		mList.get(mList.size()-1).finish();
		mList.remove(mList.size()-1);
	}
	 
	// 遍历所有Activity并finish  
	public void exit() {
		// Entries stay in the list. Each activity removes itself later in its own onDestroy, as
		// AgendaActivity does.
		try {
			for (Activity activity:mList) {
				if (activity != null){
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}  
	@Override
	public void onLowMemory() {
	    super.onLowMemory();     
	    System.gc();
	}
	

}
