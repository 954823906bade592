/*
 * Shows two record fragments in a swipeable pager with an indicator strip: index 0 holds the plus
 * fragment and index 1 the grid fragment. The intent's visitRecord flag decides which page opens
 * first. When the indicator reports a page change, the add icon is made visible on page 0 and
 * invisible on page 1. Tapping the add icon starts the add screen for a result, and a RESULT_OK
 * reply makes the plus fragment reload. onCreate must call initView before initViewPager and
 * setListener, because both use the views it looks up.
 */
package com.gartenex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.adapter.FragmentTabPagerAdapter;
import com.gartenex.android.fragment.BaseFragment;
import com.gartenex.android.fragment.MineRecordGridFragment;
import com.gartenex.android.fragment.MineRecordPlusFragment;
import com.gartenex.android.view.MyIndicatorView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MineRecordActivity extends FragmentActivity implements View.OnClickListener
{

    private RelativeLayout mRlReturn,mRlGrid,mRlPlus;
    private ImageView mIvAdd;
    /**
     * Pager pages in order; each fragment's position here is the page index passed to
     * setCurrentItem below.
     */
    private List<BaseFragment> mRecordFragment;
    private FragmentTabPagerAdapter mTabPagerRecordAdapter;
    private MineRecordPlusFragment mFgPlus;
    private MineRecordGridFragment mFgGrid;
    private MyIndicatorView titleIndicator;
    private ViewPager mVpRecord;
    /**
     * Read from the visitRecord intent extra and defaults to false; true opens the grid page
     * first.
     */
    private boolean visitRecordStorage;
    private String uid,accessToken;
    private MyActivityManager am;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_record);
        am=MyActivityManager.getInstance();
        am.addActivity(this);
        initView();
        initViewPager();
        setListener();
    }
    private void initView(){
    	uid=getIntent().getStringExtra("uid");
        visitRecordStorage=getIntent().getBooleanExtra("visitRecord", false);
        accessToken=getIntent().getStringExtra("accessToken");
        mRlReturn=(RelativeLayout) findViewById(R.id.rl_mine_record_return);
    	mRlGrid=(RelativeLayout) findViewById(R.id.rl_mine_record_grid);
    	mRlPlus=(RelativeLayout) findViewById(R.id.rl_mine_record_plus);
    	mIvAdd=(ImageView) findViewById(R.id.iv_mine_record_add);
    	mVpRecord=(ViewPager) findViewById(R.id.vp_mine_record);
    }
    
    private void initViewPager(){
        mRecordFragment=new ArrayList<BaseFragment>();
        mFgPlus=new MineRecordPlusFragment();
        mFgGrid=new MineRecordGridFragment();
        mRecordFragment.add(mFgPlus);
        mRecordFragment.add(mFgGrid);
        mTabPagerRecordAdapter=new FragmentTabPagerAdapter(mRecordFragment, getSupportFragmentManager());
        mVpRecord.setAdapter(mTabPagerRecordAdapter);
        titleIndicator = (MyIndicatorView) findViewById(R.id.miv_indicator_mine_record);
        // Binds the indicator to the pager starting at page 0. The jump below replaces that start
        // page when visitRecordStorage is set.
        titleIndicator.setViewPager(mVpRecord, 0);
        if (visitRecordStorage)
        {
            
            // Passing false switches page without the scroll animation. The add icon is hidden to
            // match what onPageSelected does for page 1.
            mVpRecord.setCurrentItem(1,false);
            mIvAdd.setVisibility(View.INVISIBLE);
        }
        
    }
    private void setListener(){
    	mRlReturn.setOnClickListener(this);
    	mRlGrid.setOnClickListener(this);
    	mRlPlus.setOnClickListener(this);
    	mIvAdd.setOnClickListener(this);
        // Page changes are listened for on the indicator, which was given the pager in
        // initViewPager.
        titleIndicator.setOnPageChangeListener(new MyIndicatorView.PageChangeListener(){

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
                
            }

            @Override
            public void onPageSelected(int position)
            {
                switch (position)
                {
                
                    case 0:
                        // Re-selects the page without animation and sets the add icon to match:
                        // shown on page 0, hidden on page 1.
                        mVpRecord.setCurrentItem(0,false);
                        mIvAdd.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        mVpRecord.setCurrentItem(1,false);
                        mIvAdd.setVisibility(View.INVISIBLE);
                        break;
                }
                
            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {
                
            }

        });
    }
    @Override
    public void onClick(View v)
    {
    	switch (v.getId())
        {
            case R.id.rl_mine_record_return:
            	finish();
                break;
            case R.id.iv_mine_record_add:
                // The request code 0 is never checked; onActivityResult looks only at the result
                // code.
                Intent addIntent = new Intent(MineRecordActivity.this,
                        RecordMineAddActivity.class);
                startActivityForResult(addIntent, 0);
                
                break;
            case R.id.rl_mine_record_plus:
                mVpRecord.setCurrentItem(0,false);
                break;
            case R.id.rl_mine_record_grid:
                mVpRecord.setCurrentItem(1,false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data)
    {
        // Only RESULT_OK reloads the plus fragment; a cancelled or other result leaves both pages
        // as they are.
        switch (resultCode)
        {
            case RESULT_OK:
            	mFgPlus.updateData();
                break;
        }
    }

    public void onResume()
    {
        super.onResume();
        // Paired with the MobclickAgent.onPause call below, so the analytics agent sees when this
        // screen starts and stops.
        MobclickAgent.onResume(this);
    }

    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
