/*
 * A ViewPager with one page per image URL. setImgsUrl hides the pager for a null or empty list;
 * otherwise it stores the list and installs a new adapter and page listener. Each page inflates
 * item_img, tags its ImageView with the URL and passes the view to the ImageParser, so
 * setImageParser must come before setImgsUrl for images to load. Page changes and taps are
 * reported by index through OnPicSelected.
 */
package com.cyberia.recom.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyberia.recom.parser.ImageParser;

import java.util.ArrayList;

import cyberia.qm.recom.R;

public final class ImagePager extends ViewPager {
	
	private ArrayList<String> urls;
	private ImageParser parser;
	private Context mContext;
	private OnPicSelected onPicSelected;

	public ImagePager(Context context) {
		super(context);
		mContext = context;
	}
	
	public ImagePager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public void setImageParser(ImageParser parser) {
		this.parser = parser;
	}
	
	/**
	 * The list is kept by reference. A null or empty list only hides the pager and leaves the
	 * previous adapter and URLs in place.
	 */
	public void setImgsUrl(ArrayList<String> urls) {
		if (urls == null || urls.size() == 0) {
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
			this.urls = urls;
			setAdapter(new ImageAdapter());
			// This replaces any page-change listener set from outside.
			setOnPageChangeListener(onPageChangeListener);
		}
	}
	
	public void setOnPicSelected(OnPicSelected onPicSelected) {
		this.onPicSelected = onPicSelected;
	}
	
	
	private class ImageAdapter extends PagerAdapter{
		public void destroyItem(ViewGroup view, int position, Object arg2) {
			view.removeView((View) arg2);
		}

		public int getCount() {
			return urls == null ? 0 : urls.size();
		}

		/**
		 * When there is no parser or the URL is empty, the page is added blank, with no click
		 * handler.
		 */
		public Object instantiateItem(ViewGroup view, final int position) {
			View inflate = View.inflate(mContext, R.layout.item_img, null);
			if (parser == null || TextUtils.isEmpty(urls.get(position))) {
				
			} else {
				ImageView img = (ImageView) inflate.findViewById(R.id.img);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The parser receives only the view, and the URL reaches it only through this tag.
				img.setTag(urls.get(position));
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onPicSelected != null) {
							onPicSelected.onPicClick(position);
						}
					}
				});
				parser.loadBitmap(img);
			}
			view.addView(inflate);
			return inflate;
		}
		
		/**
		 * instantiateItem returns the page view itself, so identity is an equals check on that
		 * view.
		 */
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}
	
	
	/**
	 * onPicDisplay fires from page selection and onPicClick from a tap on a page image, both with
	 * the page index.
	 */
	public static interface OnPicSelected {
		public void onPicDisplay(int idx);
		public void onPicClick(int idx);
	}
	
	
	
	private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int pos) {
			if (onPicSelected != null) {
				onPicSelected.onPicDisplay(pos);
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
	
}
