/*
 * Holds one city's id and display name, as public fields that also have getters and setters.
 */
package com.alnevia.wheelBean;

/**
 * 省下面的城市的实体类
 */
public class CitiesBean {
	/**
	 * 城市id 
	 */
	public int CityId;
	/**
	 * 城市名称
	 */
	public String CityName;

	public void setCityId(int cityId) {
		CityId = cityId;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
	}

	public int getCityId() {
		return CityId;
	}

	public String getCityName() {
		return CityName;
	}

}
