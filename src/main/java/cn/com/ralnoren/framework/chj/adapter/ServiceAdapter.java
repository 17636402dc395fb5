/*
 * Binds service maps to rows of three texts (name, memo and price), reusing row views through a
 * ViewHolder stored in the tag. Every value passes through text(), so absent keys and the literal
 * "null" show as empty text.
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
 * 机构对外服务列表适配器：每行读 "name"（服务名）、"memo"（说明）与 "price"（价格）
 */
public class ServiceAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;

	public ServiceAdapter(Context context, List<Map<String, String>> list) {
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
		// Lookups run only for a freshly inflated row; reused rows read the holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_service, null);
			holder.title = (TextView) convertView.findViewById(R.id.service_list_item_title);
			holder.content = (TextView) convertView.findViewById(R.id.service_list_item_content);
			holder.price = (TextView) convertView.findViewById(R.id.service_list_item_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> m = list.get(position);
		holder.title.setText(text(m.get("name")));
		holder.content.setText(text(m.get("memo")));
		// Price is shown as the raw string from the map, with no number formatting.
		holder.price.setText(text(m.get("price")));
		return convertView;
	}

	/**
	 * Returns "" for null or "null"; for example "120" stays "120".
	 */
	private static String text(String s) {
		return s == null || "null".equals(s) ? "" : s;
	}

	private static class ViewHolder {
		TextView title;
		TextView content;
		TextView price;
	}
}
