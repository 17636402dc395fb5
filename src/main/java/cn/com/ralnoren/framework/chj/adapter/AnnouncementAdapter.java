/*
 * Binds announcement maps to rows with an image, title, summary, time and a marker image. The
 * marker's visibility depends on both the row's isNew flag and a lookup in the local read-record
 * table through DBHelp. Row views are reused through a ViewHolder stored in the tag.
 */
package cn.com.ralnoren.framework.chj.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.MyApplication;
import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.db.DBHelp;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * @see	公告列表适配器：键 dis_path、title、memo、time；isNew 为 "true" 且本机未读过(announcement 表)的行显示“新”标记
 */
public class AnnouncementAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;

	public AnnouncementAdapter(Context context, List<Map<String, String>> list) {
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
		// The five child views are found once per inflated row and kept in the holder for later
		// reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_announcement, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.announcement_item_imageview);
			holder.title = (TextView) convertView.findViewById(R.id.announcement_item_title);
			holder.content = (TextView) convertView.findViewById(R.id.announcement_item_content);
			holder.time = (TextView) convertView.findViewById(R.id.announcement_item_time);
			holder.news = (ImageView) convertView.findViewById(R.id.announcement_item_news);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Example: isNew "true" with an id absent from the table shows the marker; isNew "false",
		// or an id already recorded, hides it with GONE so it takes no space.
		Map<String, String> m = list.get(position);
		ImageLoader.getInstance().displayImage(MyURL.HEAD_URL + m.get("dis_path"), holder.iv);
		holder.title.setText(m.get("title"));
		holder.content.setText(m.get("memo"));
		holder.time.setText(m.get("time"));
		// 未读的新公告显示“新”标记
		holder.news.setVisibility("true".equals(m.get("isNew")) && !isRead(m.get("id")) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/** 详情页打开过的公告记在 announcement 表 */
	private boolean isRead(String id) {
		// Reads every record row and compares its rid column to id, stopping at the first match;
		// the finally block closes the cursor both on the early return and after a full scan.
		Cursor c = DBHelp.selectAnnouncementRecord(MyApplication.createDB.getReadableDatabase());
		try {
			while (c.moveToNext()) {
				if (c.getString(c.getColumnIndex("rid")).equals(id)) {
					return true;
				}
			}
			return false;
		} finally {
			c.close();
		}
	}

	private static class ViewHolder {
		ImageView iv;
		TextView title;
		TextView content;
		TextView time;
		ImageView news;
	}
}
