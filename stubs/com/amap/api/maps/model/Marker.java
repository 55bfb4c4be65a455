// Stand-in for the AMap SDK marker: keeps its options and whether its info window is shown; it is
// on the map while it is in its map's list (plain stand-in, the real renderer cannot run under
// Robolectric).
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> map;
	private final MarkerOptions options;
	private boolean infoWindowShown;

	public Marker(List<Marker> map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public void setPosition(LatLng position) {
		options.position = position;
	}

	public MarkerOptions getOptions() {
		return options;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public void setRotateAngle(float angle) {
		options.rotateAngle = angle;
	}

	public boolean isVisible() {
		return map.contains(this);
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public void remove() {
		infoWindowShown = false;
		map.remove(this);
	}

	public void destroy() {
		remove();
	}

	public java.util.ArrayList<BitmapDescriptor> getIcons() {
		return new java.util.ArrayList<BitmapDescriptor>(java.util.Collections.singletonList(options.icon));
	}
}
