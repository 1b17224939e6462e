/*
 * A horizontal row of dot images marking pager pages. setPointImgRes stores the normal and
 * selected drawables, initPageCount rebuilds one dot per page, and updateSelectedPageIdx
 * highlights one dot. setPointImgRes must run before initPageCount, because dots take the default
 * resource when they are created, and before that it is 0.
 */
package com.cyberia.recom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class PagePoints extends LinearLayout {

	private int defaultPointResId;
	private int selectedPointResId;

	public PagePoints(Context context) {
		super(context);
	}
	
	public PagePoints(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PagePoints(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setPointImgRes(int defaultPointResId, int selectedPointResId) {
	    this.defaultPointResId = defaultPointResId;
	    this.selectedPointResId = selectedPointResId; 
	}

	/**
	 * 初始化图片页数
	 * 
	 * @param count
	 *            页数
	 */
	public void initPageCount(int count, int size) {
		removeAllViews();
		// One square LayoutParams, in pixels, is shared by all the dots.
		LayoutParams lp = new LayoutParams(size, size);
		for (int i = 0; i < count; i++) {
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			image.setImageResource(defaultPointResId);
			addView(image, lp);
		}
	}

	/**
	 * 切换当前页图片
	 * 
	 * @param index
	 *            第几页
	 */
	public void updateSelectedPageIdx(int index) {
	    // An index outside 0..childCount-1, such as -1, leaves every dot in its default state.
	    // Each child is cast to ImageView, so any other view added to this layout throws
	    // ClassCastException.
	    final int len = this.getChildCount();
		for (int i = 0; i < len; i++) {
			ImageView child = (ImageView) this.getChildAt(i);
			child.setImageResource(index == i ? selectedPointResId : defaultPointResId);
		}
	}
}
