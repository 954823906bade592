/*
 * Loads the province and city tree from the district.json asset and answers lookups by list
 * position. The constructor parses the file into pl, and every other method reads pl by province
 * index i and city index, so indexes must come from the same instance's order. getSingleton keeps
 * one shared instance built with its first caller's Context; later contexts are ignored.
 */
package com.alnevia.wheel.Datainput;

import android.content.Context;

import com.gartenex.android.citypicker.FileUtil;
import com.alnevia.wheelBean.CitiesBean;
import com.alnevia.wheelBean.ProvinceBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析省市区域的类，返回得到后台所需要的数据
 */
public class Json2StringIndex {
	private static Json2StringIndex model = null;
	private Context context;
	private List<ProvinceBean> pl;

	public Json2StringIndex(Context context) {
		this.context = context;
		// Parsing runs here, so constructing the object reads and parses the asset on the calling
		// thread.
		pl = getProvinceList();
	}

	public static Json2StringIndex getSingleton(Context context) {
		if (model == null) {
			model = new Json2StringIndex(context);
		}
		return model;
	}

	/**
	 * 省份名称的集合
	 * 
	 * @return
	 */
	public String[] getProvincesName() {
		String[] Province = new String[pl.size()];
		for (int i = 0; i < pl.size(); i++) {
			Province[i] = pl.get(i).getProvinceName();
		}
		return Province;
	}

	/**
	 * 二维数组，存储城市名称
	 */
	public String[][] getCitiesParams() {
		// Row i holds province i's city names in file order. For example, city[0][1] is the second
		// city of the first province, and a province with no cities gets an empty row.
		String[][] city = new String[pl.size()][];
		for (int i = 0; i < pl.size(); i++) {
			city[i] = new String[pl.get(i).getCitiesList().size()];
			for (int j = 0; j < pl.get(i).getCitiesList().size(); j++) {
				city[i][j] = pl.get(i).getCitiesList().get(j).getCityName();
			}
		}
		return city;
	}

	/**
	 * 城市名称集合
	 */
	public ArrayList<String> getSelectedCity(int i) {
		ArrayList<String> city = new ArrayList<String>();
		for (int j = 0; j < pl.get(i).getCitiesList().size(); j++) {
			city.add(pl.get(i).getCitiesList().get(j).getCityName());
		}
		return city;
	}

	/**
	 * 通过用户填写的默认信息，返回用于页面选择时索引值
	 * 
	 * @param id
	 * @return
	 */
	public int getIndexById(int id) {
		// The loop does not stop early, so this returns the position of the last province whose id
		// equals id, or -1 when none matches.
		int index = -1; // 索引
		for (int i = 0; i < pl.size(); i++) {
			if (pl.get(i).getProvinceId() == id) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * 获取用户当前所选择地址的城市id
	 * 
	 * @param i
	 * @return
	 */
	public int getCityId(int i, int cit) {
		// Both indexes must be in range: i is a province position and cit a position inside that
		// province's city list.
		int citid = pl.get(i).getCitiesList().get(cit).getCityId();
		if (pl.get(i).getCitiesList() == null) {
			citid = pl.get(i).getProvinceId();
		}
		return citid;
	}

	/**
	 * 获取用户当前所选择地址的省份id
	 * 
	 * @param i
	 * @return
	 */
	public int getProvinceId(int i) {
		return pl.get(i).getProvinceId();
	}

	/**
	 * 获取当前所选择的地址
	 * 
	 * @param i
	 * @return
	 */
	public String getAddressString(int i, int city) {
		// Gives text such as "ProvinceName - CityName" for the two positions.
		return pl.get(i).getProvinceName() + " - "
				+ pl.get(i).getCitiesList().get(city).getCityName();
	}

	/**
	 * 省市列表，实例化
	 */
	public List<ProvinceBean> getProvinceList() {
		List<ProvinceBean> provinceList = new ArrayList<ProvinceBean>();
		String json = FileUtil.readAssets(context, "district.json");
		try {
			JSONArray data = new JSONArray(json);
			// Each element needs an int id, a string title and a cities array of id/title objects.
			// A missing key throws JSONException, which is printed, and the provinces already
			// parsed are still returned.
			for (int i = 0; i < data.length(); i++) {// 省份
				JSONObject obj = data.getJSONObject(i);
				ProvinceBean pb = new ProvinceBean();
				pb.setProvinceId(obj.getInt("id"));
				pb.setProvinceName(obj.getString("title"));
				JSONArray innerCities = obj.getJSONArray("cities");
				List<CitiesBean> citiesL = new ArrayList<CitiesBean>();
				for (int j = 0; j < innerCities.length(); j++) {
					JSONObject jo = innerCities.getJSONObject(j);
					CitiesBean cbn = new CitiesBean();
					cbn.setCityId(jo.getInt("id"));
					cbn.setCityName(jo.getString("title"));
					citiesL.add(cbn);
				}
				pb.setCitiesList(citiesL);
				provinceList.add(pb);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return provinceList;
	}
}
