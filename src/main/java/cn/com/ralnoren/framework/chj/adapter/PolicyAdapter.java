/*
 * Binds policy maps to rows of two texts, name as the title and memo as the summary, reusing row
 * views through a ViewHolder in the tag; getItem returns the row map itself so click handlers can
 * read any of its keys.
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
 * 政策列表适配器：每行读 "name"（标题）与 "memo"（摘要）
 */
public class PolicyAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;

	public PolicyAdapter(Context context, List<Map<String, String>> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is built once per inflated row and then recovered from the tag on reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_policy, null);
			holder.title = (TextView) convertView.findViewById(R.id.policy_item_title);
			holder.content = (TextView) convertView.findViewById(R.id.policy_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An absent name or memo key yields null, which shows as empty text.
		holder.title.setText(list.get(position).get("name"));
		holder.content.setText(list.get(position).get("memo"));
		return convertView;
	}

	private static class ViewHolder {
		TextView title;
		TextView content;
	}
}
