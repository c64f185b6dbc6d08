/*
 * One shared instance keeps the listeners. queryProducts reads the whole response on a new
 * background thread and parses a JSON array of offer objects into ProductData. It then posts a
 * single result to the main thread, where every registered listener gets it in turn. Each call
 * starts its own thread, so when queries overlap their results can arrive in either order, and a
 * listener added late misses results already posted.
 */
package com.valsanix.freebies.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Fetches the offers of a category from the offer feed and hands them to every listener on the
 * main thread.
 */
public class NetworkApiAdscend {
	/** The feed's address, to which the category number is appended. */
	public static String FEED_URL = "http://localhost:8089/offers?category=";

	private static NetworkApiAdscend sInstance;

	/**
	 * addListener refuses duplicates, so a listener registered twice still gets each result only
	 * once.
	 */
	private final ArrayList<NetworkListener> mListeners = new ArrayList<NetworkListener>();
	/**
	 * Bound to the main looper, so results run on the UI thread whichever thread first calls
	 * getInstance.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface NetworkListener {
		/** list is null when the category has no offers or the feed can't be read. */
		void onProductList(ArrayList<ProductData> list);
	}

	public static class ProductData {
		public String product_name;
		public String product_description;
		public String thumbanil;
		public String product_url;
	}

	/**
	 * Synchronized so that simultaneous first calls still create only one instance.
	 */
	public static synchronized NetworkApiAdscend getInstance() {
		if (sInstance == null) {
			sInstance = new NetworkApiAdscend();
		}
		return sInstance;
	}

	public void addListener(NetworkListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeListener(NetworkListener listener) {
		mListeners.remove(listener);
	}

	public void queryProducts(final int category) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<ProductData> list = new ArrayList<ProductData>();
				try {
					InputStream in = new URL(FEED_URL + category).openStream();
					// The \A delimiter makes next() return the whole stream as one token. An empty
					// body makes next() throw, and the catch below turns that into a null result.
					JSONArray offers = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
					in.close();
					for (int i = 0; i < offers.length(); i++) {
						JSONObject offer = offers.getJSONObject(i);
						ProductData product = new ProductData();
						// getString throws when a field is missing, which discards the whole list;
						// only thumbanil is optional.
						product.product_name = offer.getString("product_name");
						product.product_description = offer.getString("product_description");
						product.thumbanil = offer.optString("thumbanil");
						product.product_url = offer.getString("product_url");
						list.add(product);
					}
				} catch (Exception e) {
					Log.w("NetworkApiAdscend", "queryProducts(" + category + ") failed", e);
					// Offers parsed before the failure are dropped, so a half-read feed reports
					// the same as an empty one.
					list.clear();
				}
				// A feed answering [] gives an empty list and therefore null.
				final ArrayList<ProductData> result = list.isEmpty() ? null : list;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						for (NetworkListener listener : mListeners) {
							listener.onProductList(result);
						}
					}
				});
			}
		}).start();
	}
}
