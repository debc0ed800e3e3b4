/*
 * Holds app-wide state built once in onCreate: a configured shared image loader and a private
 * preferences file named after the app-name string. Activities cast their application context to
 * this class, read values through getPreferences and write single values with saveBoolean or
 * saveString, each committed at once. The static instance is set on create and cleared on
 * terminate. Preferences stay null until onCreate has run.
 */
package com.pritazo;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class OnlineAnaesthesiaApplication extends Application {

	private static OnlineAnaesthesiaApplication instance;
	private SharedPreferences preferences;
	public ImageLoader imageLoader;

	// Configures and initialises the shared image loader
	private void initImageLoader() {
		ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this);
		configBuilder.threadPriority(8);
		configBuilder.denyCacheImageMultipleSizesInMemory();
		configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		// 52428800 bytes is 50 × 1024 × 1024, a 50 MiB disk cache.
		configBuilder.diskCacheSize(52428800);
		// With LIFO the most recently requested image is loaded first.
		configBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);
		configBuilder.writeDebugLogs();
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.cacheInMemory(true);
		optionsBuilder.showImageOnLoading(R.drawable.ic_launcher);
		optionsBuilder.showImageForEmptyUri(R.drawable.ic_launcher);
		optionsBuilder.showImageOnFail(R.drawable.ic_launcher);
		optionsBuilder.cacheInMemory(true);
		// RGB_565 stores two bytes per pixel instead of four and has no alpha channel.
		optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
		configBuilder.defaultDisplayImageOptions(optionsBuilder.build());
		ImageLoaderConfiguration config = configBuilder.build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	public void saveBoolean(String key,Boolean value) {
		SharedPreferences.Editor editor = preferences
				.edit();
		editor.putBoolean(key,value);
		// commit writes synchronously on the calling thread before returning.
		editor.commit();
	}

	public void saveString(String key, String value) {

		SharedPreferences.Editor editor = preferences
				.edit();
		editor.putString(key,value);
		editor.commit();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initImageLoader();
		// This is the only place preferences is set, so the save methods depend on onCreate having
		// run first.
		preferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (instance != null)
			instance = null;
	}
}
