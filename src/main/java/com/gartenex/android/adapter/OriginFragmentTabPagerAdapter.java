package com.gartenex.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * FragmentTabPagerAdapter for pages that are plain Fragments, such as the IM chat page.
 */
public class OriginFragmentTabPagerAdapter extends FragmentTabPagerAdapter {

	/**
	 * This class adds nothing; paging is done by FragmentTabPagerAdapter with the given fragments.
	 */
	public OriginFragmentTabPagerAdapter(List<Fragment> tabFragmentList, FragmentManager fm) {
		super(tabFragmentList, fm);
	}
}
