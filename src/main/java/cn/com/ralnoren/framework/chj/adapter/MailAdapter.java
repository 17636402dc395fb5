/*
 * Binds message maps to three text fields per row (title, content and time), reusing row views
 * through a ViewHolder kept in the tag; the caller's list is read live on every call.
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
 * @see	消息列表适配器：键 title、content、time（id 由调用者使用）
 */
public class MailAdapter extends BaseAdapter {
	private List<Map<String, String>> list;
	private Context context;

	/**
	 * Takes the list before the context, the reverse of most adapters here, so callers must pass
	 * arguments in this order.
	 */
	public MailAdapter(List<Map<String, String>> list, Context context) {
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
		// Views are looked up only when a row is inflated; a reused row returns its holder from
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.mail_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.mail_title);
			holder.content = (TextView) convertView.findViewById(R.id.mail_content);
			holder.time = (TextView) convertView.findViewById(R.id.mail_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> m = list.get(position);
		holder.title.setText(m.get("title"));
		holder.content.setText(m.get("content"));
		holder.time.setText(m.get("time"));
		return convertView;
	}

	private static class ViewHolder {
		TextView title;
		TextView content;
		TextView time;
	}
}
