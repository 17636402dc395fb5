/*
 * Lists the "name" value of each map, choosing between two single-text row layouts by a flag fixed
 * at construction.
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

public class SingAdapter extends BaseAdapter {
private Context context;
private List<Map<String, String>> list;
/**
 * Only 1 selects the search layout; the default -1 and every other value select the screen layout.
 */
private int flag = -1;

public SingAdapter(Context context, List<Map<String, String>> list) {
	super();
	this.context = context;
	this.list = list;
}

/**
 * Like the two-argument constructor, but also sets the layout flag.
 */
public SingAdapter(Context context, List<Map<String, String>> list, int flag) {
	super();
	this.context = context;
	this.list = list;
	this.flag = flag;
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
	// Inflates a new row on each call; the two branches differ only in the layout and the text
	// view id.
	View view = null;
	if (flag == 1) {
		view = LayoutInflater.from(context).inflate(
				R.layout.search_sing_list_item, null);
		TextView tv = (TextView) view.findViewById(R.id.search_sing_item_text);
		tv.setText(list.get(position).get("name"));
	} else {
		view = LayoutInflater.from(context).inflate(
				R.layout.screen_sing_list_item, null);
		TextView tv = (TextView) view.findViewById(R.id.screen_sing_item_text);
		tv.setText(list.get(position).get("name"));
	}
	return view;
}
}
