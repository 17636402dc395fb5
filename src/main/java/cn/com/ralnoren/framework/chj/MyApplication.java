/*
 * Sets up process-wide services when the app starts, and keeps a weak set of open activities so
 * exit() can finish them all. onCreate initializes the map SDK, creates the static database helper
 * and shared-preferences helper that other classes read, installs the crash handler, and
 * configures the global image loader with a cache folder on external storage. Activities register
 * through addActivity, and exit finishes each one still held before ending the process.
 */
package cn.com.ralnoren.framework.chj;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import cn.com.ralnoren.framework.chj.db.CreateDB;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 自定义的Application
 * 
 */
public class MyApplication extends Application {
	// Weakly held, so that a finished activity is not kept alive by this list.
	private Set<Activity> activityList = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
	private static MyApplication instance;
	/**
	 * Static so any class can reach them; they stay null until onCreate has run.
	 */
	public static CreateDB createDB;
	public static SPFUtils spfUtils;// 数据共享类

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs first so the map SDK is ready before any activity starts and uses it.
		SDKInitializer.initialize(this);
		createDB = new CreateDB(this);
		spfUtils = new SPFUtils(this);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

		// Failed loads show the defect drawable; RGB_565 uses 2 bytes per pixel instead of the 4
		// of ARGB_8888, halving bitmap memory.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.defect).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		File cacheDir = new File(Environment.getExternalStorageDirectory()
				+ "/CHJData/");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		DiskCache diskCache;
		try {
			// Caps the cache at 150 * 1024 * 1024 = 157,286,400 bytes and 300 files; the null
			// second argument means no reserve folder is used.
			diskCache = new LruDiskCache(cacheDir, null, new HashCodeFileNameGenerator(),
					150 * 1024 * 1024, 300);
		} catch (IOException e) {
			// The folder cannot be used: the loader's own capped cache is made from the sizes below.
			diskCache = null;
		}
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).diskCache(diskCache)
				.diskCacheSize(150 * 1024 * 1024).diskCacheFileCount(300)
				.defaultDisplayImageOptions(options).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);

	}

	/**
	 * 单例模式中获取唯一的MyApplication实例
	 * 
	 * @return
	 */
	public static MyApplication getInstance() {
		if (null == instance) {
			instance = new MyApplication();
		}
		return instance;

	}

	/**
	 * 添加Activity
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 遍历所有Activity并finish退出
	 */
	public void exit() {
		// Activities that have already been garbage collected have dropped out of the weak set, so
		// only live ones are finished before System.exit ends the process.
		for (Activity activity : activityList) {
			activity.finish();
		}
		System.exit(0);
	}

}
