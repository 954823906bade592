/*
 * Shows the parts of a prescription record passed in as intent extras, as a list of name and
 * content rows. getExtra runs before setListener, so the list is already filled when the adapter
 * is built over it. The return button finishes the screen.
 */
package com.gartenex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.adapter.JDTPrescriptionMostDetailAdapter;
import com.gartenex.android.bean.JDTPrescriptionMostDetailBean;

import java.util.ArrayList;
import java.util.List;

public class JDTPrescriptionMostDetailActivity extends BaseRoboActivity implements View.OnClickListener{

    private ListView mLvList;
    private TextView mTitle;
    private RelativeLayout mReturn;
    private String[] wholeContent=new String[16];//预设16个位置
    /**
     * Rows in the fixed order given by getExtra, holding only fields with non-empty text.
     */
    private List<JDTPrescriptionMostDetailBean> list=new ArrayList<JDTPrescriptionMostDetailBean>();

    private MyActivityManager am;
    private InputMethodManager imm;
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jdt_prescription_most_detail);
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        am = MyActivityManager.getInstance();//获取MyActivityManager的实例
        // Registers with the shared activity manager so it can be tracked with the app's other
        // screens.
        am.addActivity(this);//把此活动加入自定义的Activity管理器中
        mContext = getApplicationContext();
        getExtra();
        initView();
        setListener();
    }

    private void setListener() {
        mReturn.setOnClickListener(this);

       JDTPrescriptionMostDetailAdapter ma=new JDTPrescriptionMostDetailAdapter(this,list);
        mLvList.setAdapter(ma);
    }

    private void initView() {
        mReturn = (RelativeLayout)findViewById(R.id.rl_prescription_most_detail_return);
        mTitle = (TextView)findViewById(R.id.tv_prescription_most_detail_title);
        mLvList = (ListView)findViewById(R.id.lv_prescription_most_detail);
    }

    private void getExtra() {
        // Each extra is read under the same key used as its row label, so the key names must match
        // the ones the sender puts into the intent.
        Intent intent = getIntent();
        addDetailNode("治法描述", intent.getStringExtra("治法描述"));
        addDetailNode("中成药", intent.getStringExtra("中成药"));
        addDetailNode("主治", intent.getStringExtra("主治"));
        addDetailNode("伤寒论类别", intent.getStringExtra("伤寒论类别"));
        addDetailNode("出处", intent.getStringExtra("出处"));
        addDetailNode("分型", intent.getStringExtra("分型"));
        addDetailNode("分期", intent.getStringExtra("分期"));
        addDetailNode("加减描述", intent.getStringExtra("加减描述"));
        addDetailNode("方剂", intent.getStringExtra("方剂"));
        addDetailNode("现代剂量", intent.getStringExtra("现代剂量"));
        addDetailNode("病机描述", intent.getStringExtra("病机描述"));
        addDetailNode("证型", intent.getStringExtra("证型"));
        addDetailNode("证型细分", intent.getStringExtra("证型细分"));
        addDetailNode("辨证论治", intent.getStringExtra("辨证论治"));
    }
    /**
     * Adds a row labelled name only when content is not an empty string. Rows keep the order of
     * the calls, so a record with every field filled gives 14 rows.
     */
    public void addDetailNode(String name,String content){
        if(!content.equals("")){
            JDTPrescriptionMostDetailBean db=new JDTPrescriptionMostDetailBean();
            db.setName(name);
            db.setContent(content);
            list.add(db);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_prescription_most_detail_return:
                this.finish();//返回，销毁此Activity
                break;
        }
    }
}
