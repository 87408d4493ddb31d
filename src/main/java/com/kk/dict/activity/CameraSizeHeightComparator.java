/*
 * Sorts camera sizes by height, tallest first; compare casts both arguments to Camera.Size and
 * hands them to compareHeight.
 */
package com.kk.dict.activity;

import android.hardware.Camera;

import java.util.Comparator;

class CameraSizeHeightComparator implements Comparator{

	final CameraActivity activity;

	CameraSizeHeightComparator(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareHeight((Camera.Size) lhs, (Camera.Size) rhs);
	}

	/**
	 * Widths are ignored, so equal heights compare as 0. For heights 720 and 1080 it returns 1,
	 * which puts 1080 first.
	 */
	public int compareHeight(Camera.Size lhs, Camera.Size rhs) {
		if (lhs.height > rhs.height) {
			return -1;
		} else if (lhs.height < rhs.height) {
			return 1;
		}
		return 0;
	}
}
