package cn.com.ralnoren.framework.chj.lib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.activity.BaseActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 图片选择：列出外部存储中的图片文件，可多选；确定后以结果码3223返回"files"：
 * 第0项为"default"(添加图片的格子)，其后为选中图片的绝对路径
 */
public class ImgFileListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Shown paths, newest first. Only the main thread adds to this list, once the scan has
	 * finished.
	 */
	private List<String> images = new ArrayList<String>();
	/**
	 * Selection is keyed by path, not by list position, so it survives reordering and view
	 * recycling.
	 */
	private Set<String> selected = new HashSet<String>();
	private ImgAdapter adapter = new ImgAdapter();
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgfilelist);
		findViewById(R.id.imgfilelist_back_btn).setOnClickListener(this);
		findViewById(R.id.photo_grally_affirm_btn).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// 遍历存储较慢，放到子线程
		new Thread() {
			public void run() {
				// Filled only by the worker thread and handed over in a single post, so the worker
				// never touches images.
				final List<String> found = new ArrayList<String>();
				findImages(Environment.getExternalStorageDirectory(), found);
				Collections.sort(found, new Comparator<String>() {
					@Override
					public int compare(String a, String b) { // 新的在前
						// Arguments are reversed to sort in descending order. lastModified returns
						// 0 for a missing or unreadable file, so such files sort last.
						return Long.compare(new File(b).lastModified(), new File(a).lastModified());
					}
				});
				handler.post(new Runnable() {
					@Override
					public void run() {
						images.addAll(found);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	private static void findImages(File dir, List<String> found) {
		File[] files = dir.listFiles();
		// listFiles returns null for unreadable paths and on I/O errors. Those branches are
		// skipped without ending the scan.
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Lower-casing makes the extension match case-insensitive, so ".JPG" counts.
			String name = f.getName().toLowerCase();
			// Dot-prefixed entries are skipped, and for directories that skips the whole subtree.
			if (name.startsWith(".")) {
				continue;
			}
			if (f.isDirectory()) {
				findImages(f, found);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
					|| name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp")) {
				found.add(f.getAbsolutePath());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgfilelist_back_btn:
			finish();
			break;
		case R.id.photo_grally_affirm_btn:
			ArrayList<String> files = new ArrayList<String>();
			// Index 0 must stay the add-image placeholder. The selected paths follow in display
			// order (newest first), not in tap order.
			files.add("default");
			for (String path : images) {
				if (selected.contains(path)) {
					files.add(path);
				}
			}
			setResult(3223, new Intent().putStringArrayListExtra("files", files));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = images.get(position);
		// remove returns false when the path was not selected, so a tap toggles the selection.
		if (!selected.remove(path)) {
			selected.add(path);
		}
		adapter.notifyDataSetChanged();
	}

	private class ImgAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their old checkbox state, so the checked state is always reset
			// from selected below.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.imgsitem, parent, false);
			}
			String path = images.get(position);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.imgs_checkBox1);
			checkBox.setText(new File(path).getName());
			checkBox.setChecked(selected.contains(path));
			// The path is wrapped as a file URI so the loader reads it from disk.
			ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path),
					(ImageView) convertView.findViewById(R.id.imgs_imageView1));
			return convertView;
		}
	}
}
