package cn.com.ralnoren.framework.chj.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.com.ralnoren.framework.chj.constant.MyURL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 下载头像(HEAD_URL+path)显示到ImageView，并把图片存为本地文件、路径存入SPFUtils.setHeadImg，
 * 修改资料页未选新头像时上传的就是这个文件。type：11 个人头像，22 企业logo
 */
public class DownImage extends AsyncTask<Void, Void, Bitmap> {
	private ImageView imageView;
	private String path;
	private File file;

	public DownImage(ImageView imageView, String path, int type) {
		this.imageView = imageView;
		this.path = path;
		String name = "head_img_" + type;
		// The remote extension is kept only when the last dot comes after the last slash:
		// "a/b.png" with type 11 gives head_img_11.png, while "a.b/c" gives head_img_11. Each type
		// has one file, overwritten by every download.
		int dot = path == null ? -1 : path.lastIndexOf('.');
		if (dot > 0 && dot > path.lastIndexOf('/')) {
			name += path.substring(dot);
		}
		file = new File(imageView.getContext().getFilesDir(), name);
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		// The literal "null" is treated the same as no path.
		if (TextUtils.isEmpty(path) || "null".equals(path)) {
			return null;
		}
		try {
			InputStream in = HttpUtils.getInputStreamURLConnectionGet(MyURL.HEAD_URL + path);
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			// Removes a partly written file. The stored headImg path is then left unchanged.
			file.delete();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (TextUtils.isEmpty(path) || "null".equals(path)) {
			// 没有头像：保留默认图片，上传时用默认头像
			SPFUtils.setHeadImg(null);
		} else if (bitmap != null) {
			// A decode or download failure keeps whatever path was stored before.
			imageView.setImageBitmap(bitmap);
			SPFUtils.setHeadImg(file.getAbsolutePath());
		}
	}
}
