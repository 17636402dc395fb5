/*
 * Hosts a map view from the inflated layout and forwards the fragment's resume, pause and destroy
 * callbacks to it, so the map follows the fragment's lifecycle.
 */
package cn.com.ralnoren.framework.chj.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralnoren.framework.chj.R;

import com.baidu.mapapi.map.MapView;

/**
 * 园区地图：百度地图 MapView，生命周期随碎片转发
 */
public class BaiduMapFragment extends Fragment {
	private MapView mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_routeplan, null);
		mapView = (MapView) v.findViewById(R.id.map);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// mapView is set in onCreateView, so these forwarded calls assume the view was created
		// first.
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
