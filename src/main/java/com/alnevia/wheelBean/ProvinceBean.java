/*
 * Holds a province's id, its name and the list of its cities. The list is stored by reference, so
 * the setter's caller and getCitiesList see the same list.
 */
package com.alnevia.wheelBean;

import java.util.List;

/**
 * 省 市 地区
 * 
 */
public class ProvinceBean {
	/*
	 * 省的id 
	 */
	public int ProvinceId;
	/*
	 * 省的名称
	 */
	public String ProvinceName;
	/*
	 * 所拥有的城市
	 */
	public List<CitiesBean> CitiesList;

	public void setProvinceId(int provinceId) {
		ProvinceId = provinceId;
	}

	public void setProvinceName(String provinceName) {
		ProvinceName = provinceName;
	}

	public int getProvinceId() {
		return ProvinceId;
	}

	public String getProvinceName() {
		return ProvinceName;
	}

	public void setCitiesList(List<CitiesBean> citiesList) {
		CitiesList = citiesList;
	}

	public List<CitiesBean> getCitiesList() {
		return CitiesList;
	}

}
