/*
 * Application subclass that publishes itself as a static singleton. In every process except the
 * one SysUtil.isTCMSServiceProcess reports, it binds the IM customization classes, initializes
 * YWAPI and configures the shared ImageLoader. It also carries a login flag and an activity list
 * that exitall finishes.
 */
package com.gartenex.android;

import android.app.Activity;
import android.app.Application;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.wxlib.util.SysUtil;
import com.baidu.location.LocationClient;
import com.gartenex.android.im.custom.ChattingCustomAdviceSample;
import com.gartenex.android.im.custom.ContactsOperationCustomSample;
import com.gartenex.android.im.custom.ConversationListClickCustomSample;
import com.gartenex.android.im.custom.CustomImConversionTitle;
import com.gartenex.android.im.custom.CustomUISample;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CustomerAppl extends Application {
	
    /**
     * 所有Activity
     * 
     */
    public List<Activity> activities = new ArrayList<Activity>();
    public LocationClient mLocationClient = null;
    /**
     * 单例使用
     * 
     */
    private static CustomerAppl mInstance = null;

    /**
     * Returns the instance stored in onCreate, or null if onCreate has not run yet in this
     * process.
     */
    public static CustomerAppl getInstance() {
        return mInstance;
    }
    
    // 是否已登录
    public boolean isLogin = false;
    
    /**
     * 关闭所有Activity
     * 
     */
    public void exitall() {
        // Each activity is finished in order but stays in the list, so the list still holds them
        // afterwards.
        for (int i = 0; i < activities.size(); i++) {
            activities.get(i).finish();
        }
		
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        MobclickAgent.enableEncrypt(true);
        
        SysUtil.setApplication(this);
        
        // Application.onCreate runs once per process, so this guard keeps the advice binding,
        // YWAPI init and image loader setup out of the process that SysUtil flags.
        if (SysUtil.isTCMSServiceProcess(this) == false) {
            //初始化阿里百川相关SDK
            AdviceBinder.blindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_POINTCUT,CustomImConversionTitle.class);  
            
            // Each blindAdvice call binds one customization class to one IM pointcut, and all of
            // them are bound before YWAPI.init runs.
            AdviceBinder.blindAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT,CustomUISample.class);  
            
            AdviceBinder.blindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_OPERATION_POINTCUT,ConversationListClickCustomSample.class);  
            
            AdviceBinder.blindAdvice(PointCutEnum.CONTACTS_OP_POINTCUT,ContactsOperationCustomSample.class);  
            
            AdviceBinder.blindAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, ChattingCustomAdviceSample.class);  
       
            
            YWAPI.init(this,"YOUR_APP_KEY");
            
            // By default images are cached in memory and on disk. Loader threads run at
            // NORM_PRIORITY - 2 = 5 - 2 = 3, memory keeps only one size per image, and disk files
            // are named by the MD5 of the image URI.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
	                .cacheInMemory().cacheOnDisc().build();
	        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
	                getApplicationContext()).defaultDisplayImageOptions(options)
	                .threadPriority(Thread.NORM_PRIORITY - 2)
	                .denyCacheImageMultipleSizesInMemory()
	                .discCacheFileNameGenerator(new Md5FileNameGenerator())
	                .build();
	        // ImageLoader must be initialized before use, so image loading works only in processes
	        // that took this branch.
	        ImageLoader.getInstance().init(config);
	        
            YWAPI.enableSDKLogOutput(false);
        }
        

    }
   
    @Override
    public void onTerminate() {
        super.onTerminate();
        
    }
}
