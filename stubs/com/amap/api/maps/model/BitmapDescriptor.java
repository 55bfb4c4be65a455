// Stand-in for the AMap SDK marker icon: keeps the resource id or bitmap it was made from (plain
// stand-in, the real renderer cannot run under Robolectric).
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	final int resId;
	final Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	BitmapDescriptor(int resId, Bitmap bitmap) {
		this.resId = resId;
		this.bitmap = bitmap;
	}

	// 替身自有: 由哪个资源做成(位图做成的为0)
	public int getResId() {
		return resId;
	}
}
