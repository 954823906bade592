/*
 * Before showing anything, onCreate stores openimOnlineStatus as false in SystemSetting and turns
 * push on or off to match getNewMessageFlag in UserInfo, which defaults to on. getExtra then
 * chooses between onboarding and LoadingActivity. initView, initViewPager and setListener still
 * run when forwarding, because finish only takes effect after onCreate returns. The pager holds
 * three fragments in fixed order, and the page listener keeps exactly one of the three dots red.
 */
package com.gartenex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.igexin.sdk.PushManager;
import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.adapter.FragmentTabPagerAdapter;
import com.gartenex.android.fragment.BaseFragment;
import com.gartenex.android.fragment.WelcomeOneFragment;
import com.gartenex.android.fragment.WelcomeThreeFragment;
import com.gartenex.android.fragment.WelcomeTwoFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Onboarding pager with three pages. It is shown on the first start, while the "firstLogin" flag
 * in AppInfo is unset or true; otherwise it forwards at once to LoadingActivity.
 */
public class WelcomeActivity extends FragmentActivity implements View.OnClickListener {
    private ViewPager mVpImage;
    private ImageView mIvPointOne, mIvPointTwo, mIvPointThree;
    private FragmentTabPagerAdapter mTabPagerHomeAdapter;
    private List<BaseFragment> mWelcomeFragment;
    private WelcomeOneFragment FgWelcomeOne;
    private WelcomeTwoFragment FgWelcomeTwo;
    private WelcomeThreeFragment FgWelcomeThree;
    /**
     * Read from AppInfo in getExtra; true means this start shows the pages.
     */
    private boolean firstLogin;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private MyActivityManager am;
    private PushManager pm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        pm = PushManager.getInstance();
        am = MyActivityManager.getInstance();
        am.addActivity(this);
        SharedPreferences sp2 = getSharedPreferences("SystemSetting", Context.MODE_PRIVATE);
        // This local editor shadows the field of the same name, which getExtra sets for AppInfo.
        SharedPreferences.Editor editor = sp2.edit();
        editor.putBoolean("openimOnlineStatus", false);
        editor.commit();
        SharedPreferences sp3 = getSharedPreferences(
                "UserInfo", Context.MODE_PRIVATE);

        boolean getui = sp3.getBoolean("getNewMessageFlag", true);

        if (getui) {
            pm.turnOnPush(this);
        } else {
            pm.turnOffPush(this);
        }
        getExtra();
        initView();
        initViewPager();
        setListener();
    }

    private void getExtra() {
        sp = getSharedPreferences(
                "AppInfo", Context.MODE_PRIVATE);
        editor = sp.edit();
        // A missing flag is a new install, which sees onboarding. The flag is cleared right after
        // it is read, so onboarding appears once.
        firstLogin = sp.getBoolean("firstLogin", true);
        // On a forwarding start LoadingActivity is launched and this activity finishes, but the
        // flag is left untouched.
        if (firstLogin) {
            editor.putBoolean("firstLogin", false);
            editor.commit();

        } else {
            Intent intent = new Intent(this, LoadingActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void initView() {
        mVpImage = (ViewPager) findViewById(R.id.vp_welcome);
        mIvPointOne = (ImageView) findViewById(R.id.iv_point_one);
        mIvPointTwo = (ImageView) findViewById(R.id.iv_point_two);
        mIvPointThree = (ImageView) findViewById(R.id.iv_point_three);
    }

    private void initViewPager() {
        mWelcomeFragment = new ArrayList<BaseFragment>();
        FgWelcomeOne = new WelcomeOneFragment();
        FgWelcomeTwo = new WelcomeTwoFragment();
        FgWelcomeThree = new WelcomeThreeFragment();
        mWelcomeFragment.add(FgWelcomeOne);
        mWelcomeFragment.add(FgWelcomeTwo);
        mWelcomeFragment.add(FgWelcomeThree);
        // The list order fixes page positions 0, 1 and 2, which onPageSelected maps to the first,
        // second and third dot.
        mTabPagerHomeAdapter = new FragmentTabPagerAdapter(mWelcomeFragment, getSupportFragmentManager());
        mVpImage.setAdapter(mTabPagerHomeAdapter);
    }

    private void setListener() {
        // setOnPageChangeListener keeps a single listener; only page selection is acted on.
        mVpImage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each case sets all three dots, so the previous page's red dot is turned light
                // again; with three pages no other position occurs.
                switch (position) {
                    case 0:
                        mIvPointOne.setBackgroundResource(R.drawable.icon_point_red);
                        mIvPointTwo.setBackgroundResource(R.drawable.icon_point_light);
                        mIvPointThree.setBackgroundResource(R.drawable.icon_point_light);
                        break;
                    case 1:
                        mIvPointOne.setBackgroundResource(R.drawable.icon_point_light);
                        mIvPointTwo.setBackgroundResource(R.drawable.icon_point_red);
                        mIvPointThree.setBackgroundResource(R.drawable.icon_point_light);
                        break;
                    case 2:
                        mIvPointOne.setBackgroundResource(R.drawable.icon_point_light);
                        mIvPointTwo.setBackgroundResource(R.drawable.icon_point_light);
                        mIvPointThree.setBackgroundResource(R.drawable.icon_point_red);
                        break;
                }
            }
        });
    }

    /**
     * Required by View.OnClickListener; no view is given this activity as click listener here, and
     * the body is empty.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause below, so the analytics agent sees when this screen
        // starts and stops being visible.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
