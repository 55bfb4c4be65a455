/*
 * Orders offline map cities by download state, so that in a sorted list unzipping cities come
 * first, then loading, waiting and paused ones, and every other state last.
 */
package com.dorratro.tianxingjian.helpers;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapStatus;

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
		// Equal states skip all branches and leave the result at 0.
		int result = 0;
		if (city1.getState() != city2.getState()) {
			if (city1.getState() == OfflineMapStatus.UNZIP && (city2.getState() == OfflineMapStatus.WAITING
					|| city2.getState() == OfflineMapStatus.LOADING || city2.getState() == OfflineMapStatus.PAUSE
					|| city2.getState() < 0 || city2.getState() > 3)) {
				result = -1;
			} else if (city1.getState() == OfflineMapStatus.LOADING && (city2.getState() == OfflineMapStatus.WAITING
					|| city2.getState() == OfflineMapStatus.PAUSE || city2.getState() < 0
					|| city2.getState() > 3)) {
				result = -1;
			} else if (city1.getState() == OfflineMapStatus.WAITING && (city2.getState() == OfflineMapStatus.PAUSE
					|| city2.getState() < 0 || city2.getState() > 3)) {
				result = -1;
			} else if (city1.getState() == OfflineMapStatus.PAUSE
					&& (city2.getState() < 0 || city2.getState() > 3)) {
				result = -1;
			} else if ((city1.getState() < 0 || city1.getState() > 3)
					&& (city2.getState() < 0 || city2.getState() > 3)) {
				// 状态4、-10及其他状态之间不区分先后
				result = 0;
			} else {
				// Any pair not matched above puts city1 after city2: for example, city1 PAUSE and
				// city2 LOADING match no branch, so the result is 1 and the loading city sorts
				// first.
				result = 1;
			}
		}
		
		return result;
	}

}
