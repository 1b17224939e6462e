/*
 * Shows a horizontal strip of panels: first an intro panel that shows the entry count, then one
 * panel per PerfectDay entry. setData inflates the children and records each child's center x in
 * content pixels, so setData must run before any touch or snap call. A drag scrolls the content
 * with scrollBy. On release, a target panel is chosen, either one step from the panel under the
 * press for a fast fling or the panel nearest the view center, and snapToChild animates the
 * Scroller until that panel's center sits mid-view. Selection goes to a ViewPager listener, and
 * taps go to an AdapterView listener with the child's index.
 */
package com.cyberia.recom.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.cyberia.recom.data.PerfectDay;
import com.cyberia.recom.parser.ImageParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import cyberia.qm.recom.R;

/**
 * 带缓慢滚动效果的图片轮播工具
 * 
 */
public final class PerfectDayGallery extends LinearLayout {

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	/**
	 * Measured in pixels per second, because the velocity tracker is computed with a 1000 ms unit.
	 */
	private static final int SNAP_VELOCITY = 640;

	/**
	 * Becomes SCROLLING in onInterceptTouchEvent once a horizontal move passes the touch slop, or
	 * when a press lands during a running snap animation; while SCROLLING, moves are taken from
	 * the children.
	 */
	private int mTouchState = TOUCH_STATE_REST;
	private int mTouchSlop;
	private float mLastMotionX;
	// Panel shown when the finger went down; a fling moves one panel from it.
	private int mDownChildIdx;
	private VelocityTracker mVelocityTracker;

	// 各子项中心点的横坐标, 第一项为首视窗口, 数量为 数据数+1
	private int[] childCenterX;
	/**
	 * Right edge of the content, right margin included; a leftward drag stops adding scroll once
	 * the view's right edge reaches it.
	 */
	private int maxScrollRight;
	private ImageParser imgParser;
	private final Scroller mScroller;
	private ViewPager.OnPageChangeListener onPageChangeListener;
	private AdapterView.OnItemClickListener onItemClickListener;

	public PerfectDayGallery(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public PerfectDayGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public PerfectDayGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(HORIZONTAL);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void computeScroll() {
		// Each frame advances the Scroller and applies its position; postInvalidate asks for the
		// next frame until the animation ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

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
			/**
			 * If being flinged and user touches, stop the fling. isFinished
			 * will be false if being flinged.
			 */
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}

			// Remember where the motion event started
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX;
			int previousX = (int) mLastMotionX;
			mLastMotionX = x;
			// Moves are skipped while the last x is not positive, which includes the -1 stored on
			// release; a DOWN seen here or in onInterceptTouchEvent sets it again.
			if (previousX > 0) {
				deltaX = (int) (previousX - x);
				final int from = getScrollX();
				// The bound is checked against the scroll before the move, so one step can pass
				// it: from 5 with deltaX -20 leaves scrollX at -15, which the snap on release then
				// corrects.
				if ((deltaX < 0 && from > 0) || (deltaX > 0 && (from + getWidth()) < maxScrollRight)) {
					scrollBy(deltaX, 0);
				}
			}

			break;
		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = mVelocityTracker;
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			// Only a fling faster than 640 px/s moves one whole panel from the one shown at the
			// press. Positive velocity means a rightward swipe, which shows the previous panel.
			if (Math.abs(velocityX) > SNAP_VELOCITY) {
				// Taken from onInterceptTouchEvent's DOWN, so the fling steps relative to the
				// press panel, not the panel where the finger lifts.
				int cur_idx = mDownChildIdx;
				if (velocityX > 0 && cur_idx > 0) {
					snapToChild(cur_idx - 1);
				} else if (velocityX < 0 && cur_idx < getChildCount() - 1) {
					snapToChild(cur_idx + 1);
				} else {
					// A fling away from the first or last panel has no neighbour, so the strip
					// settles on the nearest panel.
					snapToDestination();
				}
			} else {
				snapToDestination();
			}

			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}

			// The -1 makes the next MOVE without a fresh DOWN skip scrolling, through the
			// previousX guard.
			mLastMotionX = -1f;
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel only resets the state; no snap happens, so the strip stays where the drag
			// left it.
			mTouchState = TOUCH_STATE_REST;
			break;
		default:
			break;
		}

		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// Once a scroll is under way, every move goes straight to onTouchEvent.
		if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}

		final float x = ev.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mDownChildIdx = getCurrentFocusChildIdx();
			// A press during a running snap is intercepted, so onTouchEvent gets the DOWN and
			// stops the animation.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_MOVE:

			final int xDiff = (int) Math.abs(mLastMotionX - x);
			if (xDiff > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
		}

		return mTouchState != TOUCH_STATE_REST;
	}

	public void setImgParser(ImageParser imgParser) {
		this.imgParser = imgParser;
	}

	/**
	 * Builds data.size()+1 children, with the intro first. Example: itemWidth 200, leftMargin 20,
	 * childMargin 10, rightMargin 20 and two entries give centers 120, 330 and 540, and
	 * maxScrollRight is 640+20=660.
	 */
	public void setData(ArrayList<PerfectDay> data, int itemWidth, int itemHeight, int childMargin, int leftMargin,
			int rightMargin) {
		// Clearing first keeps child index, tag and childCenterX slot equal.
		removeAllViews();
		childCenterX = new int[data.size() + 1];
		LinearLayout.LayoutParams params;
		int px = 0;
		View childView;
		Context context = getContext();
		for (int i = 0; i < childCenterX.length; i++) {
			params = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			if (i == 0) {
				px += leftMargin;
				params.leftMargin = leftMargin;
				// 添加一个首视窗口
				childView = View.inflate(context, R.layout.perfect_day_first, null);
				TextView txtTips = (TextView) childView.findViewById(R.id.txtTips);
				// Both format arguments are the entry count.
				txtTips.setText(context.getString(R.string.perfect_day_tips, data.size() + "", data.size() + ""));
			} else {
				px += childMargin;
				params.leftMargin = childMargin;
				if (i == childCenterX.length - 1) {
					params.rightMargin = rightMargin;
				}
				childView = View.inflate(context, R.layout.perfect_day_item, null);
				// Child i shows entry i-1, because slot 0 is the intro.
				setItemData(childView, data.get(i - 1), getResources());
			}
			childCenterX[i] = px + (itemWidth / 2);
			px += itemWidth;
			// The click listener reads this index back, so a tap on the intro reports 0.
			childView.setTag(i); // position
			childView.setOnClickListener(onChildClick);
			addView(childView, params);
		}
		maxScrollRight = px + rightMargin;
	}

	/**
	 * Fills one entry panel. The cover string is stored as the image view's tag before imgParser
	 * loads it, and each time slot from the day_patch JSON is shown as its label plus its value. A
	 * slot with an empty or missing value is hidden, and a JSON parse error hides all five slots.
	 */
	private void setItemData(View item, PerfectDay entity, Resources res) {
		ImageView img = (ImageView) item.findViewById(R.id.img);
		// 设置封面图
		if (!TextUtils.isEmpty(entity.getCover_img()) && imgParser != null) {
			img.setTag(entity.getCover_img());
			imgParser.loadBitmap(img);
		}
		TextView txtTitle = (TextView) item.findViewById(R.id.txtTitle);
		txtTitle.setText(entity.getTitle());
		TextView txtMorning = (TextView) item.findViewById(R.id.txtMorning);
		TextView txtAm = (TextView) item.findViewById(R.id.txtAm);
		TextView txtPm = (TextView) item.findViewById(R.id.txtPm);
		TextView txtDinner = (TextView) item.findViewById(R.id.txtDinner);
		TextView txtNight = (TextView) item.findViewById(R.id.txtNight);
		try {
			JSONObject day_patch = new JSONObject(entity.getDay_patch());
			String morning = day_patch.optString("morning");// 上午
			String noon = day_patch.optString("noon");// 中午
			String afternoon = day_patch.optString("afternoon");// 下午
			String supper = day_patch.optString("supper");// 晚饭
			String happyhours = day_patch.optString("happyhours");// 夜娱乐
			txtMorning.setText(new StringBuilder(res.getString(R.string.morning)).append(morning).toString());
			txtAm.setText(new StringBuilder(res.getString(R.string.am)).append(noon).toString());
			txtPm.setText(new StringBuilder(res.getString(R.string.pm)).append(afternoon).toString());
			txtDinner.setText(new StringBuilder(res.getString(R.string.dinner)).append(supper).toString());
			txtNight.setText(new StringBuilder(res.getString(R.string.night)).append(happyhours).toString());
			txtMorning.setVisibility(TextUtils.isEmpty(morning) ? View.GONE : View.VISIBLE);
			txtAm.setVisibility(TextUtils.isEmpty(noon) ? View.GONE : View.VISIBLE);
			txtPm.setVisibility(TextUtils.isEmpty(afternoon) ? View.GONE : View.VISIBLE);
			txtDinner.setVisibility(TextUtils.isEmpty(supper) ? View.GONE : View.VISIBLE);
			txtNight.setVisibility(TextUtils.isEmpty(happyhours) ? View.GONE : View.VISIBLE);

		} catch (JSONException e) {
			e.printStackTrace();
			txtMorning.setVisibility(GONE);
			txtAm.setVisibility(GONE);
			txtPm.setVisibility(GONE);
			txtDinner.setVisibility(GONE);
			txtNight.setVisibility(GONE);
		}
	}

	
	/**
	 * Returns the child whose center is nearest the view center. Example: centers 120 and 330 with
	 * the view center at 230 compares against the midpoint 225 and gives 1. A center before the
	 * first or past the last child center gives 0.
	 */
	private int getCurrentFocusChildIdx() {
		int scrollX = getScrollX();
		int scrollCenterx = (scrollX + getWidth() / 2);
		int idx = 0;
		int cnt = getChildCount();
		for (int i = 0; i < cnt; i++) {
			if (scrollCenterx == childCenterX[i]) {
				idx = i;
				break;
			}
			if (i < childCenterX.length - 1 && scrollCenterx > childCenterX[i] && scrollCenterx < childCenterX[i + 1]) {
				if (scrollCenterx < (childCenterX[i] + childCenterX[i + 1]) / 2) {
					idx = i;
				} else {
					idx = i + 1;
				}
				break;
			}
		}
		return idx;
	}
	
	
	/**
	 * Uses the same nearest-center search. An exact match only notifies the listener, a position
	 * between two centers snaps to the nearer one, and a position outside every center does
	 * nothing.
	 */
	private void snapToDestination() {
		int scrollX = getScrollX();
		int scrollCenterx = (scrollX + getWidth() / 2);
		int idx = 0;
		int cnt = getChildCount();
		for (int i = 0; i < cnt; i++) {
			if (scrollCenterx == childCenterX[i]) {
				idx = i;
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageSelected(idx);
				}
				break;
			}
			if (i < childCenterX.length - 1 && scrollCenterx > childCenterX[i] && scrollCenterx < childCenterX[i + 1]) {
				if (scrollCenterx < (childCenterX[i] + childCenterX[i + 1]) / 2) {
					idx = i;
				} else {
					idx = i + 1;
				}
				snapToChild(idx);
				break;
			}
		}
	}

	/**
	 * Puts child snapidx's center in the middle of the view, and the animation lasts 2 ms per
	 * pixel. Example: center 330 in a 400 px view targets 130, so from scrollX 50 it moves 80 px
	 * in 160 ms. The listener is notified even when no move is needed. snapidx must be a valid
	 * index into childCenterX.
	 */
	public void snapToChild(int snapidx) {
		int moveX = childCenterX[snapidx] - getWidth() / 2;
		if (getScrollX() != moveX) {
			moveX -= getScrollX();
			mScroller.startScroll(getScrollX(), 0, moveX, 0, Math.abs(moveX) * 2);
			invalidate();
		}
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageSelected(snapidx);
		}
	}

	private OnClickListener onChildClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Passes a null parent and gives the tag index as both position and id.
			int idx = (Integer) v.getTag();
			if (onItemClickListener != null) {
				onItemClickListener.onItemClick(null, v, idx, idx);
			}
		}
	};

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
		this.onPageChangeListener = onPageChangeListener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

}
