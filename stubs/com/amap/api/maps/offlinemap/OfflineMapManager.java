// Stand-in for the AMap SDK offline map manager (plain stand-in, the real SDK cannot run under
// Robolectric). It has a small catalogue; a download moves its item through WAITING, LOADING
// 25..100%, UNZIP and SUCCESS in steps posted on the main looper, reporting each to the listener.
// States live for the process, as downloaded maps would stay on the device.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OfflineMapManager {

	public interface OfflineMapDownloadListener {
		void onDownload(int status, int completeCode, String name);
	}

	// 省份名称, 编码, 然后每个城市: 名称, 编码, 大小(MB)
	private static final String[][] CATALOGUE = {
			{ "全国", "000000", "全国概要图", "000", "9.8" },
			{ "北京", "110000", "北京市", "010", "42.3" },
			{ "天津", "120000", "天津市", "022", "21.5" },
			{ "上海", "310000", "上海市", "021", "35.7" },
			{ "重庆", "500000", "重庆市", "023", "28.4" },
			{ "香港", "810000", "香港特别行政区", "1852", "6.2" },
			{ "澳门", "820000", "澳门特别行政区", "1853", "1.1" },
			{ "广东省", "440000", "广州市", "020", "38.6", "深圳市", "0755", "31.2", "珠海市", "0756", "9.4",
					"东莞市", "0769", "16.8" },
			{ "江苏省", "320000", "南京市", "025", "27.5", "苏州市", "0512", "24.1", "无锡市", "0510", "15.3" },
			{ "浙江省", "330000", "杭州市", "0571", "29.9", "宁波市", "0574", "18.2" },
			{ "广西壮族自治区", "450000", "南宁市", "0771", "14.6", "桂林市", "0773", "11.7", "柳州市", "0772", "9.1" } };

	// 名称 -> {状态, 完成百分比}；没有记录的是未下载
	private static final Map<String, int[]> STATES = new HashMap<String, int[]>();

	private final OfflineMapDownloadListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	// 正在下载的名称，一次只下载一个
	private String current;

	/**
	 * Progress here is made up by posting this step on the main looper, not by downloading
	 * anything as the SDK does, so the listener hears of each step only as that looper runs its
	 * queue.
	 */
	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			String name = current;
			int[] s = STATES.get(name);
			if (s[0] == OfflineMapStatus.SUCCESS) {
				current = null;
			}
			listener.onDownload(s[0], s[1], name);
			if (s[0] != OfflineMapStatus.SUCCESS && name.equals(current)) {
				if (s[0] == OfflineMapStatus.UNZIP) {
					s[0] = OfflineMapStatus.SUCCESS;
				} else if (s[0] == OfflineMapStatus.LOADING && s[1] == 100) {
					s[0] = OfflineMapStatus.UNZIP;
				} else {
					s[0] = OfflineMapStatus.LOADING;
					s[1] = Math.min(100, s[1] + 25);
				}
				handler.post(this);
			}
		}
	};

	/**
	 * The context is ignored: no files are kept, and states live only in the static map.
	 */
	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
		this.listener = listener;
	}

	public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
		ArrayList<OfflineMapProvince> list = new ArrayList<OfflineMapProvince>();
		for (String[] row : CATALOGUE) {
			OfflineMapProvince province = new OfflineMapProvince();
			province.provinceName = row[0];
			province.provinceCode = row[1];
			for (int i = 2; i < row.length; i += 3) {
				OfflineMapCity city = new OfflineMapCity();
				city.setCity(row[i]);
				city.setCode(row[i + 1]);
				city.setSize((long) (Double.parseDouble(row[i + 2]) * 1024 * 1024));
				city.setState(state(row[i])[0]);
				city.setCompleteCode(state(row[i])[1]);
				province.size += city.getSize();
				province.cityList.add(city);
			}
			province.state = state(row[0])[0];
			province.completeCode = state(row[0])[1];
			list.add(province);
		}
		return list;
	}

	public ArrayList<OfflineMapCity> getDownloadingCityList() {
		return cities(false);
	}

	public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
		return cities(true);
	}

	public ArrayList<OfflineMapProvince> getDownloadingProvinceList() {
		return provinces(false);
	}

	public ArrayList<OfflineMapProvince> getDownloadOfflineMapProvinceList() {
		return provinces(true);
	}

	/**
	 * 开始下载；已有下载在进行或已下载完成时返回false
	 */
	public boolean downloadByCityName(String name) throws AMapException {
		return download(name, false);
	}

	public boolean downloadByProvinceName(String name) throws AMapException {
		return download(name, true);
	}

	// 目录里的数据没有新版本
	public boolean updateOfflineCityByName(String name) throws AMapException {
		return false;
	}

	public boolean updateOfflineMapProvinceByName(String name) throws AMapException {
		return false;
	}

	public void pause() {
		halt(OfflineMapStatus.PAUSE);
	}

	public void stop() {
		halt(OfflineMapStatus.STOP);
	}

	// 删除已下载或下载中的数据，不通知监听器
	public boolean remove(String name) {
		if (name.equals(current)) {
			handler.removeCallbacks(step);
			current = null;
		}
		return STATES.remove(name) != null;
	}

	private boolean download(String name, boolean province) throws AMapException {
		if (!known(name, province)) {
			throw new AMapException("无此城市: " + name);
		}
		int[] s = STATES.get(name);
		if (current != null || s != null && s[0] == OfflineMapStatus.SUCCESS) {
			return false;
		}
		if (s == null) {
			STATES.put(name, s = new int[2]);
		}
		s[0] = OfflineMapStatus.WAITING;
		current = name;
		handler.post(step);
		return true;
	}

	private void halt(int state) {
		String name = current;
		if (name != null) {
			handler.removeCallbacks(step);
			current = null;
			STATES.get(name)[0] = state;
			listener.onDownload(state, STATES.get(name)[1], name);
		}
	}

	private static boolean known(String name, boolean province) {
		for (String[] row : CATALOGUE) {
			for (int i = province ? 0 : 2; i < (province ? 1 : row.length); i += 3) {
				if (row[i].equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	private static int[] state(String name) {
		return STATES.containsKey(name) ? STATES.get(name) : new int[2];
	}

	private ArrayList<OfflineMapCity> cities(boolean done) {
		ArrayList<OfflineMapCity> list = new ArrayList<OfflineMapCity>();
		for (OfflineMapProvince province : getOfflineMapProvinceList()) {
			for (OfflineMapCity city : province.cityList) {
				if (STATES.containsKey(city.getCity()) && done == (city.getState() == OfflineMapStatus.SUCCESS)) {
					list.add(city);
				}
			}
		}
		return list;
	}

	private ArrayList<OfflineMapProvince> provinces(boolean done) {
		ArrayList<OfflineMapProvince> list = new ArrayList<OfflineMapProvince>();
		for (OfflineMapProvince province : getOfflineMapProvinceList()) {
			if (STATES.containsKey(province.provinceName) && done == (province.state == OfflineMapStatus.SUCCESS)) {
				list.add(province);
			}
		}
		return list;
	}
}
