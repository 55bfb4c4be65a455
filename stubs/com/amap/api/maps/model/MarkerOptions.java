// Stand-in for the AMap SDK marker options (plain stand-in, the real renderer cannot run under
// Robolectric).
package com.amap.api.maps.model;

public final class MarkerOptions {
	LatLng position;
	String snippet;
	BitmapDescriptor icon;
	float anchorU = 0.5f, anchorV = 1f;
	float rotateAngle;

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public float getRotateAngle() {
		return rotateAngle;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}
}
