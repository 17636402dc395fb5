/*
 * Binds course rows (title, lesson time, teacher, image) from string maps, using a ViewHolder
 * stored as the row's tag so recycled rows skip the view lookups. The image is requested from
 * MyURL.HEAD_URL plus imgPath only when a real path is present.
 */
package cn.com.ralnoren.framework.chj.adapter;

import android.content.Context;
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
 * @see	课程列表适配器
 */
@SuppressWarnings("deprecation")
public class MyCourseAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;
	
	public MyCourseAdapter(Context context,List<Map<String, String>> list) {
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
		// Every row reports id 0, so callers cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if(convertView==null){
			holder=new ViewHolder();
			// A null root means the layout's root layout params are not applied against the
			// ListView at inflate time.
			convertView=View.inflate(context, R.layout.item_list_my_course, null);
			holder.mail_image=(ImageView) convertView.findViewById(R.id.my_course_item_image);
			holder.mail_title=(TextView) convertView.findViewById(R.id.my_course_item_title);
			holder.mail_time=(TextView) convertView.findViewById(R.id.my_course_item_time);
			holder.mail_name=(TextView) convertView.findViewById(R.id.my_course_item_name);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		// Values are shown as stored. A missing key passes null, which TextView displays as empty
		// text.
		holder.mail_title.setText(list.get(position).get("name"));
		holder.mail_time.setText(list.get(position).get("lesson_time"));
		holder.mail_name.setText(list.get(position).get("teacher"));
		// Skips loading when imgPath is absent or the literal "null", so no request is built from
		// a blank path.
		if (null!=list.get(position).get("imgPath")&&!"null".equals(list.get(position).get("imgPath"))) {
			ImageLoader.getInstance().displayImage(MyURL.HEAD_URL + list.get(position).get("imgPath"), holder.mail_image);
		}
			return convertView;
	}
	
	public final class ViewHolder{
		ImageView mail_image;	
		TextView mail_title;
		TextView mail_time;
		TextView mail_name;
	}
}
