// Stand-in for the AMap SDK offline province entry; no equals/hashCode, so it is a map key by
// identity (plain stand-in, the real SDK cannot run under Robolectric).
package com.amap.api.maps.offlinemap;

import java.util.ArrayList;

public class OfflineMapProvince {
	String provinceName, provinceCode, pinyin, url;
	long size;
	int state, completeCode;
	final ArrayList<OfflineMapCity> cityList = new ArrayList<OfflineMapCity>();

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getUrl() {
		return url;
	}

	public long getSize() {
		return size;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getcompleteCode() {
		return completeCode;
	}

	public ArrayList<OfflineMapCity> getCityList() {
		return cityList;
	}
}
