package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Baidu map SDK's MapView, which no registry here serves: a plain View that
 * draws no map, with only the members the app calls.
 */
public class MapView extends View {
	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * Frees nothing, unlike Baidu's MapView.
	 */
	public void onDestroy() {
	}
}
