/*
 * Feeds a ViewPager from a list of fragments and lets the whole list be swapped at runtime.
 */
package com.gartenex.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.gartenex.android.fragment.BaseFragment;

import java.util.List;

public class FragmentTabPagerAdapter extends FragmentPagerAdapter {
	private List<? extends Fragment> mTabFragmentList;
	private FragmentManager mFragmentManager;

	public FragmentTabPagerAdapter(List<? extends Fragment> tabFragmentList, FragmentManager fm) {
		super(fm);
		this.mTabFragmentList = tabFragmentList;
		this.mFragmentManager = fm;
	}

	@Override
	public Fragment getItem(int position) {
		return mTabFragmentList == null ? null : mTabFragmentList.get(position);
	}

	@Override
	public int getCount() {
		return mTabFragmentList == null ? 0 : mTabFragmentList.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager treat every current page as gone on notifyDataSetChanged,
		// so it asks getItem again for each position.
		return POSITION_NONE;
	}

	/**
	 * Replaces the list in place. The old fragments are removed, so the pages are built again from
	 * the new ones.
	 */
	public void setData(final List<BaseFragment> tabFragments) {
		// FragmentPagerAdapter reattaches any fragment it still finds in the manager for a
		// position. The old fragments are therefore removed, and the transaction is run at once,
		// before the list is swapped; without this the old pages would come back.
		if (mTabFragmentList != null) {
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			for (Fragment f : mTabFragmentList) {
				ft.remove(f);
			}
			ft.commitAllowingStateLoss();
			mFragmentManager.executePendingTransactions();
		}
		mTabFragmentList = tabFragments;
		notifyDataSetChanged();
	}
}
