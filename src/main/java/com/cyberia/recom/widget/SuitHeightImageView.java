/*
 * An ImageView that, when given a bitmap while it has a nonzero width, replaces its layout params
 * with new LinearLayout params. The new width is the view's width and the height is the bitmap's
 * height scaled by the same ratio, plus a top margin that defaults to 10 dp.
 */
package com.cyberia.recom.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyberia.recom.util.DensityUtil;

public final class SuitHeightImageView extends ImageView {

	private int margin_top;
	
	public SuitHeightImageView(Context context) {
		super(context);
			
		margin_top = DensityUtil.dip2px(context, 10);
	}

	public SuitHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		margin_top = DensityUtil.dip2px(context, 10);
	}

	public SuitHeightImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		margin_top = DensityUtil.dip2px(context, 10);
	}

	public void setTopMargin(int margin_top) {
		// The argument is in dp and is stored converted to pixels.
		this.margin_top = DensityUtil.dip2px(getContext(), margin_top);
	}
	
	/**
	 * 总是让高度等比缩放到 view 的 width
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		final int view_width = getWidth();

		// Before layout the width is 0, so the params stay as they were and only the bitmap is
		// set.
		if (bm != null && view_width > 0) {
			final int img_width = bm.getWidth();
			final int img_height = bm.getHeight();
			
			final float scaleW = ((float)getWidth() / (float)img_width);
			// A 300x200 bitmap in a 600 px wide view gives scale 2.0 and height 400.
			final int expectedViewHeight = (int) (img_height * scaleW);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(view_width, expectedViewHeight);
			if (margin_top > 0) {
				params.topMargin = margin_top;
			}
			
			setLayoutParams(params);
		}
		
		super.setImageBitmap(bm);
	}
	
}
