package com.gartenex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.adapter.FragmentTabPagerAdapter;
import com.gartenex.android.constant.IMConstant;
import com.gartenex.android.fragment.impl.HomeMineFragmentScrollImpl;
import com.gartenex.android.tools.ErrorShowToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in home: four tabs (home, patients, mine, the IM conversation list) in a ViewPager.
 * It also takes the logout result of MineSettingActivity, which the mine tab starts for result.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener,
		HomeMineFragmentScrollImpl {
	private ViewPager mVpMain;
	private TextView mTvHome, mTvPatient, mTvMine, mTvMessage;
	private FragmentTabPagerAdapter mTabPagerMainAdapter;
	private List<Fragment> mMainFragment;
	private MyActivityManager am;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		am = MyActivityManager.getInstance();
		am.addActivity(this);
		initView();
		initViewPager();
		setListener();
	}

	private void initView() {
		mVpMain = (ViewPager) findViewById(R.id.vp_main);
		mTvHome = (TextView) findViewById(R.id.tv_main_home);
		mTvPatient = (TextView) findViewById(R.id.tv_main_patient);
		mTvMine = (TextView) findViewById(R.id.tv_main_mine);
		mTvMessage = (TextView) findViewById(R.id.tv_main_message);
	}

	private void initViewPager() {
		// The page order must match the tab indices used in onClick and selectTab.
		mMainFragment = new ArrayList<Fragment>();
		mMainFragment.add(new HomeMainPageActivity());
		mMainFragment.add(new HomePatientActivity());
		mMainFragment.add(new HomeMineActivity());
		// The conversation list comes from IMConstant.imkit, which must be ready before
		// MainActivity is created.
		mMainFragment.add(IMConstant.imkit.getConversationListFragment());
		mTabPagerMainAdapter = new FragmentTabPagerAdapter(mMainFragment, getSupportFragmentManager());
		mVpMain.setAdapter(mTabPagerMainAdapter);
		// Keeps all four tabs alive, so switching tabs does not rebuild them.
		mVpMain.setOffscreenPageLimit(3);
		// The page listener is attached later in setListener, so the first tab is highlighted by
		// hand here.
		selectTab(0);
	}

	private void setListener() {
		mTvHome.setOnClickListener(this);
		mTvPatient.setOnClickListener(this);
		mTvMine.setOnClickListener(this);
		mTvMessage.setOnClickListener(this);
		// Swipes and tab clicks both end here: a click changes the page, and this listener
		// recolours the tabs.
		mVpMain.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_home:
			// false switches pages without the slide animation.
			mVpMain.setCurrentItem(0, false);
			break;
		case R.id.tv_main_patient:
			mVpMain.setCurrentItem(1, false);
			break;
		case R.id.tv_main_mine:
			mVpMain.setCurrentItem(2, false);
			break;
		case R.id.tv_main_message:
			mVpMain.setCurrentItem(3, false);
			break;
		}
	}

	/**
	 * Highlights the tab of the page shown.
	 */
	private void selectTab(int position) {
		int blue = getResources().getColor(R.color.bg_blue);
		int gray = getResources().getColor(R.color.gray);
		mTvHome.setTextColor(position == 0 ? blue : gray);
		mTvPatient.setTextColor(position == 1 ? blue : gray);
		mTvMine.setTextColor(position == 2 ? blue : gray);
		mTvMessage.setTextColor(position == 3 ? blue : gray);
	}

	/**
	 * The mine tab reports its scroll position here; the tab bar does not change with it.
	 */
	@Override
	public void ScrollChangedTo(int scrllViewTopHeight) {
	}

	/**
	 * A request started by a tab fragment arrives with the fragment's index in the upper 16 bits
	 * (support-v4 then passes it on to the fragment). MineSettingActivity, started by the mine
	 * tab with request code 0, returns RESULT_OK only after a successful logout, so that result
	 * signs out of the IM and returns to LoginRegisterActivity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A fragment's request has nonzero upper bits, e.g. 0x30000 (196608): upper part 3, lower
		// part 0. Any tab fragment's request code 0 with RESULT_OK matches, whichever tab sent it.
		// The activity's own code 0 has no upper bits and goes to super.
		if ((requestCode >> 16) != 0 && (requestCode & 0xffff) == 0 && resultCode == RESULT_OK) {
			ErrorShowToast.getInstance().loginOut_Sample();
			Intent intent = new Intent(this, LoginRegisterActivity.class);
			startActivity(intent);
			finish();
			// Returning skips super, so the fragment never receives this result.
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
