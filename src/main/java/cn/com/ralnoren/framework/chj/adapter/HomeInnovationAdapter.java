/*
 * Fills home grid cells from two fixed sources indexed by position: the imgId drawables and the
 * home_innovation_words string array. The caller's list only sets how many cells there are; its
 * maps are never read.
 */
package cn.com.ralnoren.framework.chj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;

import java.util.List;
import java.util.Map;

/**
 * @see 首页创新创业网格适配器：每格一张固定图片（0 G60走廊，1 课程培训，2 黑马，3 阿里云）
 */
public class HomeInnovationAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;
	/**
	 * Order matters: entry i is shown in cell i next to word i of the string array.
	 */
	private int[] imgId = {R.drawable.innovative_undertaking_15, R.drawable.innovative_undertaking_16,
			R.drawable.innovative_undertaking_19, R.drawable.innovative_undertaking_20};

	public HomeInnovationAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_home_innovation, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.home_innovation_item_image);
			holder.word = (TextView) convertView.findViewById(R.id.home_innovation_item_word);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position indexes both imgId and the string array, so the list must hold no more rows
		// than either has entries; the array is fetched from resources on each bind.
		holder.iv.setImageResource(imgId[position]);
		holder.word.setText(context.getResources().getStringArray(R.array.home_innovation_words)[position]);
		return convertView;
	}

	private static class ViewHolder {
		ImageView iv;
		TextView word;
	}
}
