/*
 * Runs a sideways image pager over a list of image URLs with three ScaleImageView children holding
 * the previous, current and next file around mCurFileIndex. The children sit side by side, and at
 * rest the view is scrolled to the middle one. A drag scrolls the group. On release, a fling or
 * the scroll position picks a flip, which moves mCurFileIndex first and then animates the Scroller
 * to child 0 or 2. When that animation ends, computeScroll calls resetScreenImage, which jumps
 * back to the middle child and reloads all three images for the new index, so the picture on
 * screen stays the same.
 */
package com.cyberia.recom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.cyberia.recom.parser.ImageParser;

import java.util.ArrayList;

import cyberia.qm.recom.R;

public final class ScaleImageViewGroup extends ViewGroup {
	
	/**
	 * Gap in pixels between neighbouring children, used by onLayout and getChildX.
	 */
	private final int CHILD_MARGIN = 40;
	private ArrayList<String> imgUrls;
	private ImageParser imgParser;
	private Scroller mScroller;
	private float mLastMotionX;
	private OnScreenFlipListener onScreenFlip;
	private int mCurFileIndex;//当前显示的文件在数组中的 index
	/**
	 * Distance in pixels a move must cover, measured from the DOWN position, before
	 * onInterceptTouchEvent marks the gesture as scrolling.
	 */
	private int mTouchSlop;
	
	/** 是否正在翻页*/
	private boolean isFlipping;
 
	/**
	 * The velocity at which a fling gesture will cause us to snap to the next
	 * screen
	 */
	private static final int SNAP_VELOCITY = 600;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	/**
	 * Set by onInterceptTouchEvent and put back to rest on UP or CANCEL by both touch handlers.
	 */
	private int mTouchState = TOUCH_STATE_REST;
	/**
	 * Obtained on the first touch event and recycled on ACTION_UP, so each gesture gets a fresh
	 * tracker.
	 */
	private VelocityTracker mVelocityTracker;

	/**
	 * Each constructor builds the same state: the scroller, the touch slop and the three child
	 * image views.
	 */
	public ScaleImageViewGroup(Context context) {
		super(context);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		initChild(context);
	}

	public ScaleImageViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		initChild(context);
	}
	
	public ScaleImageViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		initChild(context);
	} 

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width and height must both be EXACTLY, or measuring throws, and every child gets the
		// same specs, so each child is exactly as large as the group. The call to resetScreenImage
		// at the end re-centres the scroll and reloads the images on every measure pass.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		if (widthMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"ScrollLayout only canmCurScreen run at EXACTLY mode!");
		}

		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"ScrollLayout only can run at EXACTLY mode!");
		}

		// The children are given the same width and height as the scrollLayout
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		
		resetScreenImage();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed only when the bounds change, left to right at x = i * (width + 40);
		// a 480 px wide group puts them at 0, 520 and 1040.
		if (changed) {
			int childLeft = 0; 
			final int childCount = getChildCount();
	
			for (int i = 0; i < childCount; i++) {
				final View childView = getChildAt(i);
				if (childView.getVisibility() != View.GONE) {
					final int childWidth = childView.getMeasuredWidth();
					childView.layout(childLeft, 0,
							childLeft + childWidth, childView.getMeasuredHeight());
					childLeft += childWidth + CHILD_MARGIN;
				}
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View v = getChildAt(1);
		if (v != null) {
			ScaleImageView siv = (ScaleImageView) v;
			// The group's own scrolling gets the event only while the middle image has no matrix
			// image or its mode is SLIDE. The middle image always receives the event too.
			if (!siv.haveMatrixImg() || siv.mode == ScaleImageView.SLIDE) {
				super.dispatchTouchEvent(ev);
			}
			siv.dispatchTouchEvent(ev);
		} else {
			super.dispatchTouchEvent(ev);
		}
		// Always reports the event as handled, so it never passes back to the parent.
		return true;
	}

	/**
	 * According to the position of current layout scroll to the destination
	 * page.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Stops a running snap so the new drag starts from where the animation was.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			final int preX = (int) mLastMotionX;
			mLastMotionX = x;
			
			// preX is -1 after ACTION_UP and 0 before any touch, so the first MOVE of a gesture is
			// skipped.
			if (preX > 0 && imgUrls != null) {
				final int curScreenIdx = getCurScrollIdx();
				// Positive when the finger moves left, which scrolls toward the next child.
				final int deltaX = (int) (preX - x);
				
				// Stops dragging past the outermost child that shows a file: child 0 or 2 when a
				// previous or next file exists, else the middle child.
				if ((deltaX < 0 && curScreenIdx <= (mCurFileIndex > 0 ? 0 : 1))
						|| (deltaX > 0 && curScreenIdx >= (mCurFileIndex < imgUrls.size() - 1 ? 2 : 1))) {
				} else {
					// The empty branch above means no scroll at a boundary.
					scrollBy(deltaX, 0);
				}
			}
			
			break;
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;

			break;
		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = mVelocityTracker;
			// Velocity in pixels per second, the unit SNAP_VELOCITY is compared in.
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			
			if (imgUrls != null && imgUrls.size() > 0) {
				final int curScreenIdx = getCurScrollIdx();
				// A positive velocity means the finger moved right, toward the previous file;
				// onLeftFlip and onRightFlip act only when such a file exists.
				if (velocityX > SNAP_VELOCITY && curScreenIdx > 0) {
					// If the velocity is fast enough, scroll to the previous
					// screen.
					onLeftFlip();
				} else if (velocityX < -SNAP_VELOCITY	&& curScreenIdx < getChildCount() - 1) {
					// If the velocity is fast enough, scroll to the next screen.
					onRightFlip();
				} else {
					snapToDestination();
					// A release with exactly zero horizontal velocity counts as a tap and goes to
					// the listener's onClick.
					if (velocityX == 0 ) {
						if (onScreenFlip != null) {
							onScreenFlip.onClick();
						}
					}
				}
			}
			
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}

			mLastMotionX = -1;
			mTouchState = TOUCH_STATE_REST;
			break;
		}

		return true;
	}

	/** 
	 * 记录触摸状态，并总是拦截事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}
		
		final float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			// A DOWN while a snap is still animating counts as scrolling at once.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
					: TOUCH_STATE_SCROLLING;
			break;
			
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
			
		case MotionEvent.ACTION_MOVE:
			// mLastMotionX is shared with onTouchEvent; here it holds the DOWN position, so this
			// is the total drag distance.
			final int xDiff = (int) Math.abs(mLastMotionX - x);
			if (xDiff > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			
			break;
			
		}

		return true;
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame moves the scroll and asks for another frame. Only
		// once a flip's animation has finished does isFlipping trigger the reset that re-centres
		// and reloads.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (isFlipping) {
			resetScreenImage();
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		final long drawingTime = getDrawingTime();
		// Draws exactly children 0 to 2, which relies on initChild having added three.
		for (int i = 0; i < 3; i++) {
			drawChild(canvas, getChildAt(i), drawingTime);
		}
	}

	public void setImgParser(ImageParser imgParser) {
		this.imgParser = imgParser;
	}

	public void setOnScreenFlip(OnScreenFlipListener onScreenFlip) {
		this.onScreenFlip = onScreenFlip;
	}

	public void setImgUrls(ArrayList<String> imgUrls, int defaultIndex) {
		this.imgUrls = imgUrls;
		
		// An empty list gives -1 here and a null list gives 0.
		if (imgUrls != null) {
			// Clamped to the last file.
			mCurFileIndex = Math.min(imgUrls.size() - 1, defaultIndex);
		} else {
			mCurFileIndex = 0;
		}
		
		resetScreenImage();
	}
	
	public int getCurFileIndex() {
		return mCurFileIndex;
	}

	/**
	 * Index of the child holding the centre of the view. With width 480: scrollX 520 gives (520 +
	 * 240) / 500 = 1, and scrollX 250 gives 490 / 500 = 0.
	 */
	private int getCurScrollIdx() {
		final int screenSize = getWidth();
		return (getScrollX() + screenSize / 2) / (screenSize + 20);
	}

	/**
	 * The index changes before the animation starts; the images are reloaded only when it
	 * finishes.
	 */
	private void onLeftFlip() {
		if (imgUrls != null && mCurFileIndex > 0) {
			mCurFileIndex--;
			snapToScreen(0);	
		}
	}

	private void onRightFlip() {
		if (imgUrls != null && mCurFileIndex < imgUrls.size() - 1) {
			mCurFileIndex++;
			snapToScreen(2);
		}
	}
	
	private void initChild(Context context) {
		// Clears any children, then adds three full-size image views showing the loading
		// placeholder.
		removeAllViews();
		LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		ScaleImageView siv;
		for (int i = 0; i < 3; i++) {
			siv = new ScaleImageView(context);
			siv.setDefaultImage(R.drawable.loading_01);
			if (onScreenFlip != null) {
				siv.onScreenFlip = onScreenFlip;
			}
			addView(siv, p);
		}
	}
	

	private void resetScreenImage() {
		// Children 0, 1 and 2 show files mCurFileIndex - 1, mCurFileIndex and mCurFileIndex + 1.
		// With index 0, child 0 keeps the placeholder, child 1 gets URL 0 and child 2 gets URL 1.
		// The URL is passed to the loader through the view's tag.
		scrollTo(getChildX(1), 0);
		String url;
		int index = mCurFileIndex - 1;

		for (int i = 0; i < 3; i++) {
			final ScaleImageView siv = (ScaleImageView) getChildAt(i);
			siv.setDefaultImage(R.drawable.loading_01);
			
			if (imgUrls != null && index >= 0 && index < imgUrls.size()) {
				url = imgUrls.get(index);
				if (imgParser != null && !TextUtils.isEmpty(url)) {
					siv.setTag(url);
					imgParser.loadBitmap(siv);
				}
			}
			
			index++;
		}
		
		// Clears the flip flag so computeScroll does not reset again, then tells the listener.
		isFlipping = false;
		if (onScreenFlip != null) {
			onScreenFlip.onScreenFlipped();
		}
	}
	
	private int getChildX(int index) {
		// Left edge of a child; with width 480, child 1 starts at 520.
		return (getWidth() + CHILD_MARGIN) * index;
	}

	private void snapToScreen(int whichScreen) {
		// The target is clamped to the child range. The duration is 2 ms per pixel, so a 520 px
		// move takes 1040 ms. If the view is already there, nothing animates and isFlipping stays
		// false.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		if (getScrollX() != (getChildX(whichScreen))) {
			final int newX = getChildX(whichScreen);
			int delta = newX - getScrollX();
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			isFlipping = true;
			invalidate();
		}
	}

	/**Snap to destination page.*/
	void snapToDestination() {
		// Called from onTouchEvent when the release is too slow to count as a fling.
		final int whichScreen = getCurScrollIdx();
		// A side child with a file becomes the current file, as after a fling; else the middle
		// child comes back.
		if (whichScreen <= 0 && mCurFileIndex > 0) {
			onLeftFlip();
		} else if (whichScreen >= 2 && imgUrls != null && mCurFileIndex < imgUrls.size() - 1) {
			onRightFlip();
		} else {
			snapToScreen(1);
		}
	}
	
}
