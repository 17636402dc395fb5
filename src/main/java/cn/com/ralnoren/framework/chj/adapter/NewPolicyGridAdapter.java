/*
 * Fills a grid with six fixed policy-category tiles. Each tile shows a built-in drawable and the
 * caption at the same index of a string-array resource. The tile image height is worked out once,
 * from the screen width, so every tile gets the same height whatever the drawable's own size.
 */
package cn.com.ralnoren.framework.chj.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.utils.Tools;

public class NewPolicyGridAdapter extends BaseAdapter{
	private int[] imgId;
	private float height;
	private Context context;
	public NewPolicyGridAdapter(Context context) {
		super();
		// Entry i here pairs with entry i of R.array.policy_category_words, so that array needs at
		// least six entries, or getView throws when indexing it.
		imgId = new int[]{R.drawable.affirm_policy_11,R.drawable.science_policy_13,
				R.drawable.industry_policy_17,R.drawable.talents_policy_18,
				R.drawable.finance_and_taxation_policy_21,R.drawable.garden_policy_22};
		this.context=context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float width = dm.widthPixels;
		// Splits the width left after removing Tools.dip2px(context, 45) pixels into two columns;
		// e.g. 1080 px with 135 px removed gives (1080 - 135) / 2 = 472.5, cast to 472 in getView.
		height = (width-Tools.dip2px(context, 45))/2;
	}

	@Override
	public int getCount() {
		return imgId.length;
	}

	@Override
	public Object getItem(int position) {
		return imgId[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = LayoutInflater.from(context).inflate(R.layout.item_grid_home_innovation, null);
		ImageView iv = (ImageView)view.findViewById(R.id.home_innovation_item_image);
		iv.setImageResource(imgId[position]);
		((TextView) view.findViewById(R.id.home_innovation_item_word)).setText(context.getResources().getStringArray(R.array.policy_category_words)[position]);
		iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)height));
		
		return view;
	}
}
