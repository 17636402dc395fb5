/*
 * Binds string maps to image-and-text rows, reusing each row's child views through a ViewHolder in
 * its tag. Missing values, including the literal text "null", become no image or empty text rather
 * than being shown.
 */
package cn.com.ralnoren.framework.chj.adapter;

import android.content.Context;
import android.text.TextUtils;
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
 * 图文列表适配器（专家顾问委员会等）：每行读 "head_img_path"（图片，可为空）、"name"（标题）与 "memo"（简介）
 */
public class AdvisoryCommitteeAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;

	public AdvisoryCommitteeAdapter(Context context, List<Map<String, String>> list) {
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
		// Only a newly inflated row pays for the findViewById lookups; a reused row gets its
		// holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_advisory_committee, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.advisory_committee_item_imageview);
			holder.title = (TextView) convertView.findViewById(R.id.advisory_committee_item_title);
			holder.content = (TextView) convertView.findViewById(R.id.advisory_committee_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> m = list.get(position);
		// Example: a path of "" or "null" loads nothing, while "a.jpg" loads MyURL.HEAD_URL
		// followed by "a.jpg".
		String path = m.get("head_img_path");
		// 无图片时传空地址：ImageLoader 取消该行旧的加载并清空图片
		ImageLoader.getInstance().displayImage(
				TextUtils.isEmpty(path) || "null".equals(path) ? null : MyURL.HEAD_URL + path, holder.iv);
		holder.title.setText(text(m.get("name")));
		holder.content.setText(text(m.get("memo")));
		return convertView;
	}

	/**
	 * Returns "" for null and for the four-letter text "null", and any other value unchanged; for
	 * example "abc" stays "abc".
	 */
	private static String text(String s) {
		return s == null || "null".equals(s) ? "" : s;
	}

	private static class ViewHolder {
		ImageView iv;
		TextView title;
		TextView content;
	}
}
