// Stand-in for the AMap SDK exception thrown by the offline map calls (plain stand-in, the real
// SDK cannot run under Robolectric).
package com.amap.api.maps;

public class AMapException extends Exception {
	public AMapException(String message) {
		super(message);
	}
}
