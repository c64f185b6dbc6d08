/*
 * setImageURL downloads and decodes the image on a fresh thread, then uses the view's post to call
 * setImageBitmap on the UI thread. Each call starts its own thread, so when two calls overlap,
 * whichever finishes last decides the image shown.
 */
package com.valsanix.freebies.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that shows the image at a URL; an image that can't be read leaves it empty.
 */
public class UrlImageView extends ImageView {
	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageURL(final URL url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = url.openStream();
					// decodeStream gives null for bytes it can't decode, which clears the view
					// just as a failed download does.
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					Log.w("UrlImageView", "no image from " + url, e);
				}
				final Bitmap image = bitmap;
				post(new Runnable() {
					@Override
					public void run() {
						setImageBitmap(image);
					}
				});
			}
		}).start();
	}
}
