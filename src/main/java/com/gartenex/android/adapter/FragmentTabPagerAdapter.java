package com.gartenex.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gartenex.android.fragment.BaseFragment;

import java.util.List;

/**
 * Pager over a fixed list of tab fragments. A null list shows zero pages.
 */
public class FragmentTabPagerAdapter extends FragmentPagerAdapter {
	private List<? extends Fragment> mTabFragmentList;

	public FragmentTabPagerAdapter(List<? extends Fragment> tabFragmentList, FragmentManager fm) {
		super(fm);
		this.mTabFragmentList = tabFragmentList;
	}

	@Override
	public Fragment getItem(int arg0) {
		return mTabFragmentList == null ? null : mTabFragmentList.get(arg0);
	}

	@Override
	public int getCount() {
		return mTabFragmentList == null ? 0 : mTabFragmentList.size();
	}

	/**
	 * Replaces the list in place. FragmentPagerAdapter may still return fragments it created
	 * earlier for the same positions.
	 */
	public void setData(final List<BaseFragment> tabFragments) {
		mTabFragmentList = tabFragments;
		notifyDataSetChanged();
	}
}
