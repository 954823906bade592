package com.gartenex.android.citypicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.alnevia.wheel.Datainput.Json2StringIndex;

import java.util.ArrayList;

/**
 * Province and city picker (city_picker_dialog): two NumberPickers side by side, filled from
 * assets/district.json through Json2StringIndex.
 */
public class CityPicker extends LinearLayout {
	private NumberPicker mProvincePicker, mCityPicker;
	private Json2StringIndex mIndex;
	private ArrayList<String> mCities;

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mIndex = new Json2StringIndex(context);
		mProvincePicker = new NumberPicker(context);
		mCityPicker = new NumberPicker(context);
		// Width 0 with weight 1 each splits the row evenly between the two pickers.
		addView(mProvincePicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(mCityPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		String[] provinces = mIndex.getProvincesName();
		// With no provinces, both pickers stay empty and mCities stays null.
		if (provinces.length > 0) {
			mProvincePicker.setMinValue(0);
			mProvincePicker.setMaxValue(provinces.length - 1);
			mProvincePicker.setDisplayedValues(provinces);
			mProvincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					// Changing the province refills the city picker and moves it to the first
					// city.
					setCities(newVal);
				}
			});
			setCities(0);
		}
	}

	/**
	 * Shows the cities of province i. A province without cities shows one empty entry.
	 */
	private void setCities(int i) {
		mCities = mIndex.getSelectedCity(i);
		// NumberPicker needs at least one displayed value, so an empty city list becomes one blank
		// entry with range 0..0.
		String[] names = mCities.isEmpty() ? new String[] { "" } : mCities.toArray(new String[0]);
		// The displayed values are cleared first, because NumberPicker checks them against the
		// new range.
		mCityPicker.setDisplayedValues(null);
		mCityPicker.setMinValue(0);
		mCityPicker.setMaxValue(names.length - 1);
		mCityPicker.setDisplayedValues(names);
		// Reset so an index from the previous, longer list isn't kept.
		mCityPicker.setValue(0);
	}

	/**
	 * The district id of the chosen city, or of the province when it has no cities.
	 */
	public int getCity_code_string() {
		int province = mProvincePicker.getValue();
		// A null mCities also falls back to the province.
		if (mCities == null || mCities.isEmpty()) {
			return mIndex.getProvinceId(province);
		}
		return mIndex.getCityId(province, mCityPicker.getValue());
	}

	/**
	 * The chosen address as "province - city", or the province name when it has no cities.
	 */
	public String getCity_string() {
		int province = mProvincePicker.getValue();
		if (mCities == null || mCities.isEmpty()) {
			return mIndex.getProvincesName()[province];
		}
		return mIndex.getAddressString(province, mCityPicker.getValue());
	}
}
