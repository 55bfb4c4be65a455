package com.dorratro.tianxingjian.helpers;

import com.amap.api.maps.offlinemap.OfflineMapCity;

import java.util.Comparator;

/**
 * 按离线地图城市的下载状态排序，状态相同时视为相等
 */
public class CityComparator implements Comparator<OfflineMapCity> {

	/**
	 * Sort order by state is 1 first, then 0, 2 and 3. Every other state (4, -10, stopped, error)
	 * comes last, equal to each other.
	 */
	@Override
	public int compare(OfflineMapCity city1, OfflineMapCity city2) {
		int state = 0;
		// Cities with equal states return 0 and are never reordered against each other.
		if (city1.getState() != city2.getState()) {
			if (city1.getState() == 1 && (city2.getState() == 2
					|| city2.getState() == 0 || city2.getState() == 3
					|| city2.getState() < 0 || city2.getState() > 3)) {
				state = -1;
			} else if (city1.getState() == 0 && (city2.getState() == 2
					|| city2.getState() == 3 || city2.getState() < 0
					|| city2.getState() > 3)) {
				state = -1;
			} else if (city1.getState() == 2 && (city2.getState() == 3
					|| city2.getState() < 0 || city2.getState() > 3)) {
				state = -1;
			} else if (city1.getState() == 3
					&& (city2.getState() < 0 || city2.getState() > 3)) {
				state = -1;
			} else if ((city1.getState() < 0 || city1.getState() > 3)
					&& (city2.getState() < 0 || city2.getState() > 3)) {
				// 状态4、-10及其他状态之间不区分先后
				state = 0;
			} else {
				state = 1;
			}
		}
		
		return state;
	}

}
