/*
 * Binds application maps to two text fields per row, enterpriseName as the title and apt_date as
 * the time, reusing row views through a ViewHolder stored in the tag.
 */
package cn.com.ralnoren.framework.chj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;

import java.util.List;
import java.util.Map;

/**
 * @see	收到的设备借用申请列表适配器：键 enterpriseName、apt_date（id 由调用者使用）
 */
public class MyApplyForAdapter extends BaseAdapter {
	private List<Map<String, String>> list;
	private Context context;

	/**
	 * The list comes first and the context second in this constructor.
	 */
	public MyApplyForAdapter(List<Map<String, String>> list, Context context) {
		this.list = list;
		this.context = context;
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
		// Inflation and the findViewById lookups happen once per row view; recycled views reuse
		// the holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.my_apply_for_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.my_apply_for_item_title);
			holder.time = (TextView) convertView.findViewById(R.id.my_apply_for_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A missing key yields null from the map, which TextView.setText shows as empty text.
		holder.title.setText(list.get(position).get("enterpriseName"));
		holder.time.setText(list.get(position).get("apt_date"));
		return convertView;
	}

	private static class ViewHolder {
		TextView title;
		TextView time;
	}
}
