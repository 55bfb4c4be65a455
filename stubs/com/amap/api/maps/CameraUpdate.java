// Stand-in for the AMap SDK camera move: a new centre and/or zoom (plain stand-in, the real
// renderer cannot run under Robolectric).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng target;
	// 小于0表示不改缩放级别
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
