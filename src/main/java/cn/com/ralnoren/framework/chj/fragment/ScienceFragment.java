/*
 * Builds a three-cell entry grid from parallel image and name arrays and opens the activity that
 * matches the tapped cell. A SimpleAdapter binds the cells from per-row maps, and the click
 * position selects the target, so the arrays and the switch must stay in the same order.
 */
package cn.com.ralnoren.framework.chj.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.activity.OverYearsActivity;
import cn.com.ralnoren.framework.chj.activity.PatentSubsidizeActivity;
import cn.com.ralnoren.framework.chj.activity.ScienceUpcomingEventsActivity;
import cn.com.ralnoren.framework.chj.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 科技：活动预告、专利资助、超年限项目征集的入口
 */
public class ScienceFragment extends Fragment implements AdapterView.OnItemClickListener {
	private Context context;
	/**
	 * imgId and names are parallel: entry i of each fills cell i, and the loop runs over
	 * imgId.length, so names needs at least as many entries.
	 */
	private int[] imgId = {R.drawable.science_03, R.drawable.science_05, R.drawable.science_10};
	private String[] names = {"科技活动预告", "专利资助", "超年限项目征集"};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_science, null);
		// 4.4以上沉浸状态栏，内容下移一个状态栏高度
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			((LinearLayout) v.findViewById(R.id.ll)).setPadding(0, Tools.getStatusHeight((Activity) context), 0, 0);
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (int i = 0; i < imgId.length; i++) {
			Map<String, Object> m = new HashMap<>();
			m.put("img", imgId[i]);
			m.put("name", names[i]);
			list.add(m);
		}
		GridView gridView = (GridView) v.findViewById(R.id.science_gridview);
		// SimpleAdapter sets the Integer under img as the image resource and puts the name text
		// into android.R.id.text1 of each cell.
		gridView.setAdapter(new SimpleAdapter(context, list, R.layout.item_grid_science,
				new String[]{"img", "name"}, new int[]{R.id.science_grid_item_image, android.R.id.text1}));
		gridView.setOnItemClickListener(this);
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it = null;
		// Position 0 opens ScienceUpcomingEventsActivity, 1 opens PatentSubsidizeActivity and 2
		// opens OverYearsActivity; any other position leaves it null, and nothing starts.
		switch (position) {
		case 0:
			it = new Intent(context, ScienceUpcomingEventsActivity.class);
			break;
		case 1:
			it = new Intent(context, PatentSubsidizeActivity.class);
			break;
		case 2:
			it = new Intent(context, OverYearsActivity.class);
			break;
		}
		if (it != null) {
			startActivity(it);
		}
	}
}
