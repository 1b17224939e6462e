/*
 * Slide-out navigation panel. display makes the layout visible and slides it in from the right by
 * its own width. Any accepted click starts the slide back out, and the layout is hidden once that
 * slide ends. While either 120 ms slide runs, clicks are ignored. Two of the entries open screens:
 * a web page of more apps and the favourites list.
 */
package com.cyberia.recom.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.cyberia.recom.AppMemory;

import cyberia.qm.recom.R;
import cyberia.qm.recom.SpendFavListActivity;
import cyberia.qm.recom.WebActivity;

/**
 * 滑出导航栏
 *
 */
final class SlideNavPanel implements View.OnClickListener {
	private static final long ANIMATION_DURATION = 120;
	/**
	 * Built once, when the class is first loaded, from the value of AppMemory.dest_id at that
	 * time.
	 */
	private static final String URL_MORE_APP =
		"http://www.guide-site.example/guide.recommended_for_android/desid-" 
					+ AppMemory.dest_id + "/product-guide";
	/**
	 * Set and cleared by the start and end callbacks of both slides.
	 */
	private boolean isSlideAnimating;
	private final View mLayout;
	private final Context mContext;
	private final TranslateAnimation animDisplay;
	private final TranslateAnimation animHide;
	
	public SlideNavPanel(Context context, View layout) {
		mContext = context;
		mLayout = layout;
		mLayout.setVisibility(View.GONE);
		// A click on the layout itself, outside any entry, just closes the panel.
		mLayout.setOnClickListener(this);
		mLayout.findViewById(R.id.txtMoreApp).setOnClickListener(this);
		mLayout.findViewById(R.id.txtMyFav).setOnClickListener(this);
		mLayout.findViewById(R.id.txtShop).setOnClickListener(this);
		animDisplay = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 1, 
				TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		animDisplay.setDuration(ANIMATION_DURATION);
		animDisplay.setInterpolator(new AccelerateInterpolator(0.2f));
		animDisplay.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isSlideAnimating = true;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				isSlideAnimating = false;
			}
		});
		animHide = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.RELATIVE_TO_SELF, 1, 
				TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		animHide.setDuration(ANIMATION_DURATION);
		animHide.setInterpolator(new AccelerateInterpolator(0.2f));
		animHide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isSlideAnimating = true;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				isSlideAnimating = false;
				// Hidden only after the slide ends, so the panel stays visible while it slides
				// out.
				mLayout.setVisibility(View.GONE);
			}
		});
	}

	public void display() {
		mLayout.setVisibility(View.VISIBLE);
		mLayout.startAnimation(animDisplay);
	}
	
	@Override
	public void onClick(View v) {
		// Clicks during a slide are dropped, so a second hide can't restart the animation midway.
		if (!isSlideAnimating) {
			switch (v.getId()) {
			case R.id.txtMoreApp:
				mContext.startActivity(new Intent(mContext, WebActivity.class)
					.putExtra("title", mContext.getString(R.string.more_app))
					.putExtra("url_history_stack", false)
					.putExtra("url", URL_MORE_APP));
				break;
			case R.id.txtMyFav:
				mContext.startActivity(new Intent(mContext, SpendFavListActivity.class));
				break;
			}
			// Every accepted click closes the panel, whether or not it opened a screen.
			mLayout.startAnimation(animHide);
		}
	}

}
