/*
 * Binds institution maps to rows with an image, name, summary and star rating. Image paths that
 * are empty or the text "null" load no image, text fields turn null or "null" into empty text, and
 * a star value that fails to parse shows zero stars. Views are reused through a ViewHolder kept in
 * the tag.
 */
package cn.com.ralnoren.framework.chj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 服务机构列表适配器：每行读 "img_path"（图片）、"name"（机构名）、"title"（简介）与 "star"（星级）
 */
public class ScienceInstitutionsAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;

	public ScienceInstitutionsAdapter(Context context, List<Map<String, String>> list) {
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_institutions, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.institutions_item_imageview);
			holder.title = (TextView) convertView.findViewById(R.id.institutions_item_title);
			holder.content = (TextView) convertView.findViewById(R.id.institutions_item_content);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.institutions_item_ratingbar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> m = list.get(position);
		// Example: "" loads nothing; "a.png" loads MyURL.HEAD_URL followed by "a.png".
		String path = m.get("img_path");
		ImageLoader.getInstance().displayImage(
				TextUtils.isEmpty(path) || "null".equals(path) ? null : MyURL.HEAD_URL + path, holder.iv);
		holder.title.setText(text(m.get("name")));
		holder.content.setText(text(m.get("title")));
		// Starts at 0 so a failed parse leaves the bar empty; a null value throws
		// NullPointerException and is caught the same way. Example: "3.5" gives 3.5, while "abc"
		// gives 0.
		float star = 0;
		try {
			star = Float.parseFloat(m.get("star"));
		} catch (Exception e) {
			// 星级为空或不是数字时显示0星
		}
		holder.ratingBar.setRating(star);
		return convertView;
	}

	/**
	 * Maps null and the text "null" to "" and returns any other value as is.
	 */
	private static String text(String s) {
		return s == null || "null".equals(s) ? "" : s;
	}

	private static class ViewHolder {
		ImageView iv;
		TextView title;
		TextView content;
		RatingBar ratingBar;
	}
}
