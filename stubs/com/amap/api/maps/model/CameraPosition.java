// Stand-in for the AMap SDK camera state, as AMap.getCameraPosition reports it (plain stand-in, the
// real renderer cannot run under Robolectric).
package com.amap.api.maps.model;

public final class CameraPosition {
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
