// Stand-in for the AMap SDK offline download states (plain stand-in, the real SDK cannot run under
// Robolectric).
package com.amap.api.maps.offlinemap;

public final class OfflineMapStatus {
	public static final int ERROR = -1;
	public static final int LOADING = 0;
	public static final int UNZIP = 1;
	public static final int WAITING = 2;
	public static final int PAUSE = 3;
	public static final int SUCCESS = 4;
	public static final int STOP = 5;
}
