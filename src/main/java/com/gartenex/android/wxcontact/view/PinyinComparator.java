package com.gartenex.android.wxcontact.view;

import com.gartenex.android.net.bean.PersonBean;

import java.util.Comparator;

/**
 * Orders people by their sort letter: "?" first, then "$", then "☆", then the rest by plain string
 * order, with "#" last. Equal letters compare equal.
 */
public class PinyinComparator implements Comparator<PersonBean> {

	@Override
	public int compare(PersonBean o1, PersonBean o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if (o1.getSortLetters().equals("?")) {
			return -1;
		} else if (o2.getSortLetters().equals("?")) {
			return 1;
		} else if (o1.getSortLetters().equals("$")) {
			return -1;
		} else if (o2.getSortLetters().equals("$")) {
			return 1;
		} else if (o1.getSortLetters().equals("☆")) {
			return -1;
		} else if (o2.getSortLetters().equals("☆")) {
			return 1;
		} else if (o1.getSortLetters().equals("#")) {
			return 1;
		} else if (o2.getSortLetters().equals("#")) {
			return -1;
		} else {
			// Plain String.compareTo, so it orders by UTF-16 code units and uppercase letters come
			// before lowercase.
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
