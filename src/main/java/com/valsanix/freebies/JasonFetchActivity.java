/*
 * Shows a category's product offers one per page in a swipeable pager, with previous and next
 * arrows and a category spinner. Picking a spinner entry calls mApi.queryProducts with that
 * position. Results come back through mApiListener.onProductList, which posts a refill of
 * mProductList, the same list the ProductAdapter reads, then refreshes the adapter and arrows.
 * onResume registers that listener, starts the first query for category 0, attaches the adapter
 * and restores the saved page; onDestroy unregisters the listener.
 */
package com.valsanix.freebies;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valsanix.freebies.net.NetworkApiAdscend;
import com.valsanix.freebies.net.UrlImageView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class JasonFetchActivity extends BaseActivity {
	private static final String TAG = JasonFetchActivity.class.getSimpleName();
	//-------------------------------------------------------------
	private ImageView btnNext;
	private ImageView btnPrevous;
	private Spinner spinner1;
	

	private Handler mHandler = new Handler();
	private ViewPagerCustomDuration myPager; 
		
	private NetworkApiAdscend mApi;

		/**
		 * Builds one page per entry in data; the list is held by reference, so the activity's
		 * changes to it show up in getCount and in the pages after notifyDataSetChanged.
		 */
		public static class ProductAdapter extends PagerAdapter {
			Context context;
			int layoutResourceId;
	        private LayoutInflater mInflater = null;
	        ArrayList<NetworkApiAdscend.ProductData> data = null;
	 
	        public ProductAdapter(Context context, int layoutResourceId, ArrayList<NetworkApiAdscend.ProductData> data) {
	            super();
	            this.layoutResourceId = layoutResourceId;
	            this.context = context;
	            this.data = data;
	            this.mInflater = LayoutInflater.from(context);
	        }
	        
	        @Override
	        public int getCount() {
	            return data.size();
	        }
	       
	        /**
	         * Reporting every page as gone makes the pager destroy and rebuild all pages on
	         * notifyDataSetChanged, so a new product list replaces pages still showing old
	         * entries.
	         */
	        @Override
	        public int getItemPosition(Object object)
	        {
	            return POSITION_NONE;
	        }
	 
	        /**
	         * Binds one product to a freshly inflated page: name and description are parsed as
	         * HTML, and the thumbnail loads only for a non-empty URL (a malformed one is logged
	         * and the image stays unset). The join button logs an analytics event and opens
	         * WebviewActivity with the product URL under EXTRA_SESSION_URL.
	         */
	        private void updateView(int position, View view) {
	        	AdapterHolder holder = new AdapterHolder();
	            holder.description = view.findViewById(R.id.product_description);
	            holder.name = view.findViewById(R.id.product_name);
	            holder.thumb = view.findViewById(R.id.product_thumb);
            	holder.join = view.findViewById(R.id.joinnow);

	            NetworkApiAdscend.ProductData prog = data.get(position);
	            holder.name.setText(Html.fromHtml(prog.product_name));
	            holder.description.setText(Html.fromHtml(prog.product_description));
	            if(!prog.thumbanil.isEmpty()) {
	            	try {
	    				URL url = new URL(prog.thumbanil);
		            	holder.thumb.setImageURL(url);
		    		} catch (MalformedURLException e) {
		    			e.printStackTrace();
		    		}
	            }
	            
	            final String prodUrl = prog.product_url;
	            
	            holder.join.setOnClickListener(new View.OnClickListener() {

	    			@Override
	    			public void onClick(View v) {
	    				GoogleAnalyticsTracker.getInstance().trackEvent(getClass().getSimpleName(), v.getContext().getString(R.string.app_name), prodUrl, 1);
	    			
	    				Intent intent = new Intent(v.getContext(), WebviewActivity.class);
	    				intent.putExtra("EXTRA_SESSION_URL", prodUrl);
	    				v.getContext().startActivity(intent);
	    				
	    			}
	    		});
	        }	        
	 
	        /**
	         * Inflates a new page from layoutResourceId on every call, with no parent, then binds
	         * the product at position to it.
	         */
	        private View drawView(int position, View view) {
				View itemView = mInflater.inflate(layoutResourceId, null);
	            updateView(position, itemView);
	 
	            return itemView;
	        }
	 
	        /**
	         * Adds the built page to the pager and returns the view itself as the page key, which
	         * is what isViewFromObject compares against.
	         */
	        public Object instantiateItem(View container, int position) {
	        	View v = drawView(position, ((ViewPager) container).getChildAt(position));
	            ((ViewPager) container).addView(v);
	            return v;
	        }
	        
	        @Override
	        public void destroyItem(View container, int position, Object object) {
	            ((ViewPager) container).removeView((View)object);
	        }
	        
	        @Override
	        public boolean isViewFromObject(View pView, Object pObject) {
                return pView.equals(pObject);
	        }
	 
	        static class AdapterHolder {
	            TextView id;
	            TextView name;
	            TextView description;
	            TextView country;
	            TextView category;
	            UrlImageView thumb;
	            TextView price;
	            TextView url;
	            Button join;
	        }
	}    			
    		

	private ArrayList<NetworkApiAdscend.ProductData> mProductList;
	private ProductAdapter mProductAdapter;
	
	private CustomOnItemSelectedListener mCustomeListener;
	
	/**
	 * All three start at -1, meaning no category queried, no list received and no saved page;
	 * onResume tests them to decide whether to start the first query and which page to restore.
	 */
	private int category=-1;
	private int itemsCount=-1;
	private int currentItem=-1;

	
	/**
	 * Hides the previous arrow on the first page and the next arrow on the last. With 5 pages,
	 * page 0 hides previous, page 4 hides next and pages 1 to 3 show both; with a single page both
	 * are hidden.
	 */
	public void updateNavigationIcon() {
		int currentPage = this.myPager.getCurrentItem();
		if (currentPage == 0) {
	        btnPrevous.setVisibility(View.INVISIBLE);
		} else {
	        btnPrevous.setVisibility(View.VISIBLE);
		}

		if (currentPage == (this.myPager.getAdapter().getCount()-1)) {
	        btnNext.setVisibility(View.INVISIBLE);
		} else {
	        btnNext.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideNavigationIcon() {
        btnPrevous.setVisibility(View.INVISIBLE);
        btnNext.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
	    getLayoutInflater().inflate(R.layout.activity_jason_fetch, frameLayout);
		mApi = NetworkApiAdscend.getInstance();

	    mProductList = new ArrayList<NetworkApiAdscend.ProductData>();
		mProductAdapter = new ProductAdapter(this, R.layout.list_item, mProductList);
		
		mCustomeListener = new CustomOnItemSelectedListener();
		addListenerOnSpinnerItemSelection();

	    btnNext = findViewById(R.id.btn_next);
	    btnPrevous = findViewById(R.id.btn_previous);
		
		// Advances one page with animation unless already on the last; with 3 pages and page 2
		// showing, nextPage is 3, not below 3, so nothing happens.
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentPage = myPager.getCurrentItem();
				int totalPage = myPager.getAdapter().getCount();
				int nextPage = currentPage + 1;

				if (nextPage < totalPage) {
					myPager.setCurrentItem(nextPage, true);
				}
			}
		});	
		
		// On page 0 previousPage is -1, so the click is ignored.
		btnPrevous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentPage = myPager.getCurrentItem();
				int previousPage = currentPage - 1;

				if (previousPage >= 0) {
					myPager.setCurrentItem(previousPage, true);
				}
			}
		});	

		//AdMob
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
		        .build();
			      			
		mAdView.loadAd(adRequest);
		
		// Adds the home-screen shortcut only on the first launch ever, tracked by a stored flag.
		AppShortcut.app_launched(this);
		
		AppRater.app_launched(this);

		GoogleAnalyticsSessionManager.getInstance(getApplication()).incrementActivityCount();		 		
	}

	@Override 
	public void onDestroy () {
		super.onDestroy();
		// Pairs with addListener in onResume. dispatch sends queued analytics hits, and the
		// decrement balances the increment made in onCreate.
		NetworkApiAdscend.getInstance().removeListener(mApiListener);
		
		GoogleAnalyticsTracker.getInstance().dispatch();
		GoogleAnalyticsSessionManager.getInstance().decrementActivityCount();		 		
	}
	
	public void addListenerOnSpinnerItemSelection() {
		spinner1 = findViewById(R.id.spinner1);
		spinner1.setOnItemSelectedListener(mCustomeListener);
	}
	
	
    public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Reselecting the current category does nothing. A new one hides both arrows until its
			// list arrives, logs the chosen entry's text, queries by spinner position and records
			// that position in category.
			if(category != pos) {
				
				btnPrevous.setVisibility(View.INVISIBLE);
				btnNext.setVisibility(View.INVISIBLE);
				
				GoogleAnalyticsTracker.getInstance().trackEvent(getClass().getSimpleName(), getBaseContext().getString(R.string.app_name), parent.getItemAtPosition(pos).toString(), 1);
				
				mApi.queryProducts(pos);
				category=pos;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}


    /**
     * Arrows are recomputed only once a scroll settles, so during a swipe they keep the state of
     * the page being left.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override 
		public void onPageScrollStateChanged(int state) {
			// state = 0, when completed scrolling
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				updateNavigationIcon();
			}
		}
		
		@Override 
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override 
		public void onPageSelected(int position) {
		}
	};
			
    private NetworkApiAdscend.NetworkListener mApiListener = new NetworkApiAdscend.NetworkListener() {
		@Override 
		public void onProductList(final ArrayList<NetworkApiAdscend.ProductData> list) {
			// A non-null list, even an empty one, takes this branch and sets itemsCount to its
			// size. Only null counts as no offers: it shows a toast, empties the pager and hides
			// both arrows.
			if (list != null) {
				itemsCount = list.size();
				Log.i(TAG, "onProductList: "+ list.size());

				// List, adapter and button changes are posted together to mHandler, which was
				// created with the activity and runs on its thread: a layout pass between a list
				// change and notifyDataSetChanged makes the ViewPager throw.
				mHandler.post(new Runnable() {
					@Override 
					public void run() {
						mProductList.clear();
						
						for (int i=0; i < list.size(); i++) {
							mProductList.add(list.get(i));
						}
						mProductAdapter.notifyDataSetChanged();
						updateNavigationIcon();
					}
				});
				
			} else {
				Log.w(TAG, "onCategoryList: empty");
				itemsCount = 0;
				Toast.makeText(getApplicationContext(), getString(R.string.no_offer), Toast.LENGTH_SHORT).show();
				mHandler.post(new Runnable() {
					@Override 
					public void run() {
						mProductList.clear();
						mProductAdapter.notifyDataSetChanged();
						hideNavigationIcon();
					}
				});
			}
				
		}
		
    };	

	@Override
	protected void onResume() {
		super.onResume();
		
		// Send hit with activity name.
		GoogleAnalyticsTracker.getInstance().trackPageView(getClass().getSimpleName());

		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		
		GoogleAnalyticsTracker.getInstance().trackEvent(getClass().getSimpleName(), getBaseContext().getString(R.string.app_name), country, 1);
		
		mApi = NetworkApiAdscend.getInstance();
		mApi.addListener(mApiListener);
      
		// The first query for category 0 starts only while nothing has been queried or received
		// yet, so coming back to the activity keeps the list already shown.
		if ((itemsCount == -1) && (category == -1)) {
			onClickTop(null);
		}
		
		myPager = findViewById(R.id.listview);
		myPager.setScrollDurationFactor(2.0);
		myPager.setAdapter(mProductAdapter);
		myPager.setOnPageChangeListener(mPageChangeListener);

		// Arrow visibility uses the page saved by onSaveInstanceState when there is one, instead
		// of reading it back from the pager after setCurrentItem; the rules match
		// updateNavigationIcon.
		int currentPage;
		if (this.currentItem != -1) {
			currentPage = this.currentItem;
		} else {
			currentPage = this.myPager.getCurrentItem();
		}

		if (this.currentItem != -1) {
			this.myPager.setCurrentItem(this.currentItem);
		}
		
		if (currentPage == 0) {
	        btnPrevous.setVisibility(View.INVISIBLE);
		} else {
	        btnPrevous.setVisibility(View.VISIBLE);
		}

		if (currentPage == (this.myPager.getAdapter().getCount()-1)) {
	        btnNext.setVisibility(View.INVISIBLE);
		} else {
	        btnNext.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Queries category 0, the spinner's first position; onResume calls it with null.
	 */
	public void onClickTop(View v) {
		 mApi.queryProducts(0);
	}
		
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);

	    // Save the current page selection
	    outState.putInt("currentItem", this.myPager.getCurrentItem());
	    
	    // Besides the bundle entry, the page is kept in currentItem, which onResume reads when
	    // this same instance resumes.
	    this.currentItem = this.myPager.getCurrentItem();
	}	

    /**
     * Keeps pages in place while they fade: the translation cancels the pager's normal slide. At
     * position -0.5 the page is shifted by half its width and drawn at alpha 0.5, and pages more
     * than one page away are left untouched.
     */
    public class CustomPageTransformer implements ViewPager.PageTransformer {

        @Override
         public void transformPage(View page, float position) {
            int pageWidth = page.getWidth();
            
            if (position < -1) {
                // [,-1]
                // This page is off-screen to the left
            }
 
            else if (position <= 0) {
                // [-1,0]
                page.setTranslationX(pageWidth * -position);
                page.setAlpha(1 + position);
            }
 
            else if (position <= 1) {
            	// [0, 1]
                // Fade the page out.
                page.setTranslationX(pageWidth * - position);
                page.setAlpha(1 - position);
 
            }
 
            else {
                // (1,+Infinity]
                // This page is off-screen to the right
            }
         }
	}
	
	/**
	 * Applies the same stay-in-place translation at every position, with alpha 1 - |position|
	 * inside (-1, 1) and 0 at or beyond one page away. At 0.25 the page shifts left by a quarter
	 * of its width and draws at alpha 0.75.
	 */
	public class CrossFadeTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            view.setTranslationX(view.getWidth() * -position);
 
            if(position <= -1.0f || position >= 1.0f) {
                view.setAlpha(0.0f);
            } else if( position == 0.0f ) {
                view.setAlpha(1.0f);
            } else {
                // position is between -1.0F & 0.0F OR 0.0F & 1.0F
                view.setAlpha(1.0f - Math.abs(position));
            }
        }
    }	

}
