// Stand-in for the AMap SDK coordinate (plain stand-in, the real renderer cannot run under
// Robolectric).
package com.amap.api.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
