/*
 * Binds a list of event records, each a map of string fields, to rows showing a remotely loaded
 * banner with title, time and place. Rows are recycled through a ViewHolder kept as the view tag,
 * and the banner height is fixed once from the screen width.
 */
package cn.com.ralnoren.framework.chj.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.Tools;
import cn.com.ralnoren.framework.chj.view.RoundImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ScienceEventAdapter extends BaseAdapter{
	private Context context;
	private List<Map<String,String>> list=null;
	private float height;
	public ScienceEventAdapter(Context context,List<Map<String,String>> list) {
		super();
		this.context=context;
		this.list=list;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float width = dm.widthPixels;
		// Keeps a 750:437 width-to-height ratio on the width minus Tools.dip2px(context, 20); e.g.
		// 1080 px with 60 px removed gives 1020 / 750 * 437 = 594.32, cast to 594 below.
		height=(width-Tools.dip2px(context, 20))/750*437;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		 ViewHolder holder;
		 // Only a fresh row looks up its child views; a recycled one takes them from its tag, so
		 // every field below must be set on each call to overwrite what the previous row showed.
		 if(convertView==null){
			 holder=new ViewHolder();
			 convertView=LayoutInflater.from(context).inflate(R.layout.item_list_science_event, null);
			 holder.iv=(RoundImageView)convertView.findViewById(R.id.science_events_item_imageview);
			 holder.title=(TextView)convertView.findViewById(R.id.science_events_item_title);
			 holder.time=(TextView)convertView.findViewById(R.id.science_events_item_time);
			 holder.address=(TextView)convertView.findViewById(R.id.science_events_item_address);
			 convertView.setTag(holder);
		 }else{
			 holder=(ViewHolder)convertView.getTag();
		 }
		 holder.iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)height));
		 // The map's "stretch_img" value is a path appended to MyURL.HEAD_URL, and ImageLoader
		 // loads it asynchronously into the reused image view.
		 ImageLoader.getInstance().displayImage(MyURL.HEAD_URL+list.get(position).get("stretch_img"), holder.iv);
		 holder.title.setText(list.get(position).get("name"));
		 holder.time.setText(list.get(position).get("stretch_time"));
		 holder.address.setText(list.get(position).get("org"));
		 
		return convertView;
	}
	private static class ViewHolder{
		RoundImageView iv;
		TextView title;
		TextView time;
		TextView address;
		
	}
}
