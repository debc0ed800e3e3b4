package com.pritazo;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import c.c.a.b.c_2;
import c.c.a.b.d_2;
import c.c.a.b.f.b_2;

public class OnlineAnaesthesiaApplication extends Application {

	private static OnlineAnaesthesiaApplication instance;
	private SharedPreferences preferences;
	public c_2 imageLoader;

	// Configures and initialises the shared image loader
	private void initImageLoader() {
		d_2.b_2 configBuilder = new d_2.b_2(this);
		configBuilder.b(8);
		configBuilder.b();
		configBuilder.a(new c.c.a.a.a.d.c_2());
		configBuilder.a(52428800);
		configBuilder.a(b_2.LIFO);
		configBuilder.c();
		d_2 config = configBuilder.a();
		c.c.a.b.b_2.b_3 optionsBuilder = new c.c.a.b.b_2.b_3();
		optionsBuilder.a(true);
		optionsBuilder.c(R.drawable.ic_launcher);
		optionsBuilder.a(R.drawable.ic_launcher);
		optionsBuilder.b(R.drawable.ic_launcher);
		optionsBuilder.a(true);
		optionsBuilder.a(Bitmap.Config.RGB_565);
		optionsBuilder.a();

		imageLoader = c_2.a();
		imageLoader.a(config);
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	public void saveBoolean(String key,Boolean value) {
		SharedPreferences.Editor editor = preferences
				.edit();
		editor.putBoolean(key,value);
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
		preferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (instance != null)
			instance = null;
	}
}
