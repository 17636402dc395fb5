/*
 * Shows chosen local image files in a three-column grid, where an entry equal to "default" renders
 * as an add placeholder rather than a picture. Each real image's delete button removes its entry
 * from the list passed in, refreshes the adapter and resizes the given GridView to fit the
 * remaining tiles.
 */
package cn.com.ralnoren.framework.chj.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.utils.Tools;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

public class SelectImageGridAdapter extends BaseAdapter{
	private Context context;
	private List<String> list;
	private GridView gridView;
	private float height;
	public SelectImageGridAdapter(Context context,List<String> list,GridView gridView) {
		super();
		this.context = context;
		this.list = list;
		this.gridView=gridView;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float width = dm.widthPixels;
		// Three equal columns after removing Tools.dip2px(context, 40) pixels; e.g. 1080 px with
		// 120 px removed gives 960 / 3 = 320.
		height=(width-Tools.dip2px(context, 40))/3;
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

		// A new tile is inflated on every call, so visibility set in one branch never leaks to
		// another position, and the click listener holds the position this tile was built for.
		View view=LayoutInflater.from(context).inflate(R.layout.item_grid_select_image, null);
		ImageView iv=(ImageView)view.findViewById(R.id.select_image_item_image);
		final ImageView div=(ImageView)view.findViewById(R.id.select_image_item_delete);
		String imageUrl;
		if (list.get(position).equals("default")) {
			iv.setImageResource(R.drawable.select_image_03);
			view.findViewById(R.id.select_image_item_word).setVisibility(View.VISIBLE);
            // The placeholder hides its delete button, so this adapter offers no way to remove it.
            div.setVisibility(View.GONE);
        } else {
        	div.setVisibility(View.VISIBLE);
        	String imagePath = list.get(position);
			imageUrl = ImageDownloader.Scheme.FILE.wrap(imagePath);
            ImageLoader.getInstance().displayImage(imageUrl, iv);
        }
		div.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The list is the caller's own object, so the removal is visible to the caller
				// too; notifyDataSetChanged then rebuilds the tiles with shifted positions.
				list.remove(position);
				SelectImageGridAdapter.this.notifyDataSetChanged();
				// Passes 20 as the last argument when exactly one entry remains, and 30 otherwise.
				if(list.size()==1){
					Tools.setGridViewHeightBasedOnChildren(context, gridView, 3,20);
				}else{
					Tools.setGridViewHeightBasedOnChildren(context, gridView, 3,30);
				}
			}
		});
		iv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)height));
		return view;
	}
}
