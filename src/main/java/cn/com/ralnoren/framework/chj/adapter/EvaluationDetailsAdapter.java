/*
 * Binds review rows (avatar, name, date, content, star score) and decides whether each row offers
 * an "additional review" link. A row with addcontent shows that text in place of the link.
 * Otherwise the link appears only when the row's enterprise_id matches the logged-in user's id.
 * Tapping the link checks login and user type, then starts AdditionalEvaluateActivity for a result
 * with the review id, this adapter's eId and the host activity's own flag extra.
 */
package cn.com.ralnoren.framework.chj.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.activity.AdditionalEvaluateActivity;
import cn.com.ralnoren.framework.chj.activity.LoginActivity;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;
import cn.com.ralnoren.framework.chj.view.MyTextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/** 
 * @see     评论详情适配器
 */
public class EvaluationDetailsAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;
	/**
	 * Sent unchanged as the enterprise_id extra when opening AdditionalEvaluateActivity.
	 */
	private String eId;
	
	public EvaluationDetailsAdapter(Context context,List<Map<String, String>> list,String eId) {
		this.context = context;
		this.list = list;
		this.eId = eId;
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
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_evaluation_details, null);
			holder.iv = (ImageView)convertView.findViewById(R.id.evaluation_details_item_head_image);
			holder.phone = (TextView)convertView.findViewById(R.id.evaluation_details_item_phone);
			holder.time = (TextView)convertView.findViewById(R.id.evaluation_details_item_time);
			holder.content = (MyTextView)convertView.findViewById(R.id.evaluation_details_item_content);
			holder.additionalE = (TextView)convertView.findViewById(R.id.evaluation_details_item_additional_evaluation);
			holder.additionalC = (MyTextView)convertView.findViewById(R.id.evaluation_details_item_additional_content);
			holder.ratingBar = (RatingBar)convertView.findViewById(R.id.evaluation_details_item_ratingbar);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Recycled rows reuse the holder, so every field with a "null" check is cleared first and
		// stays empty when the server sends "null".
		ImageLoader.getInstance().displayImage(MyURL.HEAD_URL + list.get(position).get("head_img"), holder.iv);
		holder.phone.setText("");
		holder.time.setText("");
		holder.content.setText("");
		// Reset so that a recycled row whose score is "null" shows zero stars, not the previous
		// row's rating.
		holder.ratingBar.setRating(0);
		if (!"null".equals(list.get(position).get("name"))) {
			holder.phone.setText(list.get(position).get("name"));
		}
		if (!"null".equals(list.get(position).get("rated_date"))) {
			holder.time.setText(list.get(position).get("rated_date"));
		}
		if (!"null".equals(list.get(position).get("content"))) {
			holder.content.setText(list.get(position).get("content"));
		}
		if (!"null".equals(list.get(position).get("score"))) {
			// The score must be an integer string: "4" gives four stars, while something like
			// "4.5" makes parseInt throw.
			holder.ratingBar.setRating(Integer.parseInt(list.get(position).get("score")));
		}
		// Branches on whether the map has any value for addcontent.
		if (null != list.get(position).get("addcontent")) {
			holder.additionalC.setText("[追加]："+list.get(position).get("addcontent"));
			holder.additionalC.setVisibility(View.VISIBLE);
			holder.additionalE.setVisibility(View.GONE);
		}else {
			holder.additionalC.setVisibility(View.GONE);
			// 判断是否为当前企业用户，如果是则显示[追加评论]控件
			if (list.get(position).get("enterprise_id").equals(SPFUtils.getUserId())&&SPFUtils.getLoginState()) {
				holder.additionalE.setVisibility(View.VISIBLE);
			}else {
				holder.additionalE.setVisibility(View.GONE);
			}	
		}
		// Attached to every row, but it can only fire where the link was made visible above.
		holder.additionalE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SPFUtils.getLoginState()) {
					String userNature = SPFUtils.getUserNature();
					// Only enterprise users may add a follow-up. The flag extra is copied from the
					// host activity's intent, defaulting to -1, and context must be an Activity
					// for the cast.
					if (Help.enterprise.equals(userNature)) {
						((Activity)context).startActivityForResult(new Intent(context, AdditionalEvaluateActivity.class).putExtra("id",list.get(position).get("id")).
								putExtra("enterprise_id", eId).putExtra("flag", ((Activity)context).getIntent().getIntExtra("flag", -1)), 5489);
					}else {
						T.showLong(context,context.getString(R.string.enterprise_user_evaluation));
					}
				} else {
					context.startActivity(new Intent(context, LoginActivity.class));
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView iv;
		TextView phone;
		TextView time;
		MyTextView content;
		TextView additionalE;
		MyTextView additionalC;
		RatingBar ratingBar;
	}
}
