// Stand-in for the AMap SDK polyline: keeps its points (plain stand-in, the real renderer cannot run
// under Robolectric).
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline {
	private final PolylineOptions options;

	public Polyline(PolylineOptions options) {
		this.options = options;
	}

	public List<LatLng> getPoints() {
		return options.points;
	}
}
