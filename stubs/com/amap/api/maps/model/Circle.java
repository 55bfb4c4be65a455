// Stand-in for the AMap SDK circle: on the map while it is in its map's list (plain stand-in, the
// real renderer cannot run under Robolectric).
package com.amap.api.maps.model;

import java.util.List;

public final class Circle {
	private final List<Circle> map;
	private final CircleOptions options;

	public Circle(List<Circle> map, CircleOptions options) {
		this.map = map;
		this.options = options;
	}

	public double getRadius() {
		return options.radius;
	}

	public void remove() {
		map.remove(this);
	}
}
