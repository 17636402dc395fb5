/*
 * Shows one text per row, the map's name value, reusing row views through a ViewHolder in the tag;
 * the adapter reads the caller's list on every call, so edits appear after notifyDataSetChanged.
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
 * @see 搜索历史和搜索结果列表适配器：每行显示 "name"
 */
public class SearchGridAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;

	public SearchGridAdapter(Context context, List<Map<String, String>> list) {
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
		// A new row is inflated and its single TextView found once; recycled rows reuse it from
		// the tag.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_history_search, null);
			holder.text = (TextView) convertView.findViewById(R.id.search_history_list_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text.setText(list.get(position).get("name"));
		return convertView;
	}

	private static class ViewHolder {
		TextView text;
	}
}
