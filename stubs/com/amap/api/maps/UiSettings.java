// Stand-in for the AMap SDK map controls: the stand-in map draws no controls and handles no
// gestures (the real renderer cannot run under Robolectric).
package com.amap.api.maps;

public final class UiSettings {
	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setScrollGesturesEnabled(boolean enabled) {
	}

	public void setScaleControlsEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}
}
