/*
 * Builds seven cities with distinct states in a scrambled order, sorts them with CityComparator,
 * and compares the resulting state sequence with a fixed expectation.
 */
package com.dorratro.tianxingjian.helpers;

import static org.junit.Assert.assertEquals;

import com.amap.api.maps.offlinemap.OfflineMapCity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CityComparatorTest {

	@Test
	public void sortsUnzippingFirstThenLoadingWaitingPausedAndKeepsDoneStoppedAndUpdateInOrder() {
		List<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();
		for (int state : new int[] { 5, -10, 3, 4, 0, 2, 1 }) {
			OfflineMapCity city = new OfflineMapCity();
			city.setState(state);
			cities.add(city);
		}
		Collections.sort(cities, new CityComparator());
		int[] states = new int[cities.size()];
		for (int i = 0; i < states.length; i++) {
			states[i] = cities.get(i).getState();
		}
		// Collections.sort is stable, so states the comparator ranks alike keep their input order.
		// 5, -10 and 4 appear in that order in the input and stay in that order at the end.
		assertEquals("[1, 0, 2, 3, 5, -10, 4]", java.util.Arrays.toString(states));
	}
}
