package com.gartenex.android.wxcontact.view;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese text into lower-case toneless pinyin (ü written as v). Characters that have no
 * pinyin, such as letters and digits, are kept as they are.
 */
public class CharacterParser {

	/**
	 * One shared instance, built eagerly; the class keeps no other state.
	 */
	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * Full pinyin of the text, e.g. "张三" gives "zhangsan".
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String pinyin = toPinyin(c);
			// Characters without a reading, like "A" or "3", are copied through unchanged.
			buffer.append(pinyin == null ? String.valueOf(c) : pinyin);
		}
		return buffer.toString();
	}

	/**
	 * Initials of the text, e.g. "张三" gives "zs".
	 */
	public static String getFirstSpell(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String pinyin = toPinyin(c);
			// Takes the first letter of the first reading, e.g. "张" gives "z"; the length check in
			// toPinyin keeps charAt(0) in range.
			buffer.append(pinyin == null ? c : pinyin.charAt(0));
		}
		return buffer.toString();
	}

	/**
	 * First reading of one character, or null when it has none.
	 */
	private static String toPinyin(char c) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		try {
			// A character with several readings yields them all; only the first is used.
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
				return pinyins[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return null;
	}
}
