package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A small replacement for xUtils' BitmapUtils (not served): display downloads the image off the
 * main thread, decodes it and sets it on the view on the main thread.
 */
public class BitmapUtils {
	private final Handler mMainHandler;

	public BitmapUtils(Context context) {
		mMainHandler = new Handler(context.getMainLooper());
	}

	/**
	 * Keeps no memory or disk cache, so every call downloads again, where xUtils caches bitmaps.
	 */
	public void display(final ImageView view, final String url) {
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
