/*
 * Fills grid cells with an image loaded from MyURL.HEAD_URL plus each map's head_img_path and with
 * the map's name text, reusing cell views through a ViewHolder stored in the tag.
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
 * 设备网格适配器：每项显示设备图片(head_img_path)和名称(name)
 */
public class EquipmentGridAdapter extends BaseAdapter {
	private Context context;
	// 调用方持有同一个list，刷新后调用notifyDataSetChanged
	private List<Map<String, String>> list;

	public EquipmentGridAdapter(Context context, List<Map<String, String>> list) {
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
		// Only a new cell is inflated and searched for its two views; a recycled cell already
		// carries its holder.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_equipment, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.equipment_grid_item_image);
			holder.name = (TextView) convertView.findViewById(R.id.equipment_grid_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position).get("name"));
		// The image is requested on every bind, not only on inflation, because a recycled cell may
		// have shown a different row.
		ImageLoader.getInstance().displayImage(MyURL.HEAD_URL + list.get(position).get("head_img_path"), holder.iv);
		return convertView;
	}

	private static class ViewHolder {
		ImageView iv;
		TextView name;
	}
}
