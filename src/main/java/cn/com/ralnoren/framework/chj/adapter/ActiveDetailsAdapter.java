/*
 * Binds a list of string maps to rows of the past-events list, loading each row image from a path
 * appended to MyURL.HEAD_URL. Row views are reused through a ViewHolder kept in each row's tag,
 * and the adapter reads the caller's list directly, so edits to it appear after
 * notifyDataSetChanged.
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
import cn.com.ralnoren.framework.chj.constant.MyURL;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 活动详情页下方的往期活动列表，每行读取 "image"(相对路径)、"title"、"address"(主办方)、"time"。
 */
public class ActiveDetailsAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list = null;

	public ActiveDetailsAdapter(Context context, List<Map<String, String>> list) {
		super();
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
		// Ids are just positions, so they do not stay with a row when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its four child views are looked up once; a recycled row
		// skips both and takes the holder back from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_active_details, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.active_details_item_image);
			holder.title = (TextView) convertView.findViewById(R.id.active_details_item_title);
			holder.address = (TextView) convertView.findViewById(R.id.active_details_item_address);
			holder.time = (TextView) convertView.findViewById(R.id.active_details_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> m = list.get(position);
		ImageLoader.getInstance().displayImage(MyURL.HEAD_URL + m.get("image"), holder.iv);
		holder.title.setText(m.get("title"));
		holder.address.setText(m.get("address"));
		holder.time.setText(m.get("time"));
		return convertView;
	}

	private static class ViewHolder {
		ImageView iv;
		TextView title;
		TextView address;
		TextView time;
	}
}
