/*
 * Shows a drawer list of named items, each selectable by tap only when isEnabled is "true" and
 * isBook is "false". Selection state, chosen ids and chosen names live in three static maps keyed
 * by row position, so other classes read the current choice through the static getters.
 * Constructing an adapter replaces all three maps and seeds every position, so a new instance
 * resets whatever an earlier one recorded.
 */
package cn.com.ralnoren.framework.chj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * @see     菜单适配器
 */
public class DrawerMenuAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;
	
	// 用来控制条目的选中状况  
	public static  HashMap<Integer, Boolean> isSelected;	
	// 用于存储选中课程的id(可变)
	public static  HashMap<Integer,String> mList;
	// 用于存储选中课程的name(可变)
	public static  HashMap<Integer,String> sList;
	
	/**
	 * The static maps are shared by every instance; building a new adapter discards the previous
	 * selection.
	 */
	public DrawerMenuAdapter(Context context,List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
		isSelected = new HashMap<Integer, Boolean>();
		mList = new HashMap<Integer, String>();
		sList = new HashMap<Integer, String>();
		initDate();
	}
	
	/**
	 * Seeds every position with false/null so getView can unbox isSelected.get(position). A row
	 * added to list after construction has no entry, so the list must not grow without building a
	 * new adapter.
	 */
	private void initDate() {
		 for (int i = 0; i < list.size(); i++){  
			 getIsSelected().put(i, false); 
			 getmList().put(i, null);
			 getsList().put(i, null);
		 }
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
		// A new row is inflated on every call, so the listener and colours below start fresh for
		// each bind.
		convertView = LayoutInflater.from(context).inflate(R.layout.drawer_menu_item, null);
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.drawer_layout_line);
		final TextView numberText = (TextView) convertView.findViewById(R.id.drawer_name_item_text);
		final TextView selectText = (TextView) convertView.findViewById(R.id.drawer_select_item_text);
		final ImageView checkImage = (ImageView) convertView.findViewById(R.id.drawer_select_image);
		numberText.setText(list.get(position).get("name"));	
		
		// 可预订且尚未预订时才可选择
		if (("true".equals(list.get(position).get("isEnabled")))&&("false".equals(list.get(position).get("isBook")))) {
			numberText.setTextColor(Color.parseColor("#000000"));
			selectText.setVisibility(View.GONE);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles the row. Deselecting stores null for the id and name rather than
					// removing the key, so mList and sList keep one entry per position and readers
					// must skip null values.
					if (isSelected.get(position)) {
						isSelected.put(position, false);
						setIsSelected(isSelected);
						numberText.setTextColor(Color.parseColor("#000000"));
						checkImage.setVisibility(View.GONE);
						mList.put(position,null);
						sList.put(position, null);
						setmList(mList);				
					}else {
						isSelected.put(position, true);
						setIsSelected(isSelected); 
						numberText.setTextColor(Color.parseColor("#E33F36"));
						checkImage.setVisibility(View.VISIBLE);
						mList.put(position,list.get(position).get("id"));
						sList.put(position,list.get(position).get("name"));
						setmList(mList);
						setsList(sList);
					}
				}
			});
		} else {
			numberText.setTextColor(Color.parseColor("#999999"));
			selectText.setVisibility(View.VISIBLE);
		}
		// Runs after the enable check. A selected row is redrawn with grey text and a visible
		// check mark, whatever colour the branch above set.
		if (getIsSelected().get(position)) {
			numberText.setTextColor(Color.parseColor("#999999"));
			checkImage.setVisibility(View.VISIBLE);
		} else {
			checkImage.setVisibility(View.GONE);
		}
		return convertView;
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		DrawerMenuAdapter.isSelected = isSelected;
	}

	public static HashMap<Integer, String> getmList() {
		return mList;
	}

	public static void setmList(HashMap<Integer, String> mList) {
		DrawerMenuAdapter.mList = mList;
	}

	public static HashMap<Integer, String> getsList() {
		return sList;
	}

	public static void setsList(HashMap<Integer, String> sList) {
		DrawerMenuAdapter.sList = sList;
	}
}
