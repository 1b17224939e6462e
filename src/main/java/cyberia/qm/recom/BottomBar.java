/*
 * Drives a three-tab bottom bar made of three background views and three icon views found in the
 * given root. A click on an icon moves the focus: all icons are reset, the chosen one gets its
 * focused drawable, and that tab's background slides in from the old tab's place. The listener is
 * then told the focused index.
 */
package cyberia.qm.recom;

import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * 底部 menu bar
 */
final class BottomBar implements View.OnClickListener {
	
	private final View bg0, bg1, bg2;
	private final ImageView ico0, ico1, ico2;
	private View curAnimBg;
	private OnTabListener onTabListener;
	private boolean isAnimationRunning;
	/**
	 * Starts on the middle tab, so selecting tab 1 first changes nothing.
	 */
	private int cur_focus_idx = 1;
	
	public BottomBar(View rootView) {
		bg0 = rootView.findViewById(R.id.bg0);
		bg1 = rootView.findViewById(R.id.bg1);
		bg2 = rootView.findViewById(R.id.bg2);
		ico0 = (ImageView) rootView.findViewById(R.id.ico0);
		ico1 = (ImageView) rootView.findViewById(R.id.ico1);
		ico2 = (ImageView) rootView.findViewById(R.id.ico2);
		
		ico0.setOnClickListener(this);
		ico1.setOnClickListener(this);
		ico2.setOnClickListener(this);
	}
	
	public int getCur_focus_idx() {
		return cur_focus_idx;
	}

	public final void setOnTabListener(OnTabListener onTabListener) {
		this.onTabListener = onTabListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ico0:
			updateBottomFocus(0);
			break;
		case R.id.ico1:
			updateBottomFocus(1);
			break;
		case R.id.ico2:
			updateBottomFocus(2);
			break;
		}
		
		// Runs on every icon click, even when the tab did not change.
		if (onTabListener != null) {
			onTabListener.onFocusChange(cur_focus_idx);
		}
	}

	/**
	 * 切换 menu bar 的 focused 状态
	 */
	public void updateBottomFocus(int idx) {  
		if (cur_focus_idx != idx) {
			// A background that is still sliding is stopped before the next one starts.
			if (curAnimBg != null && isAnimationRunning) {
				curAnimBg.clearAnimation();
				isAnimationRunning = false;
			}
			
			// All icons go back to their normal drawables, then only the chosen one is switched to
			// its focused drawable.
			ico0.setImageResource(R.drawable.menu_ico_01);
			ico1.setImageResource(R.drawable.menu_ico_05);
			ico2.setImageResource(R.drawable.menu_ico_03);
			
			switch (idx) {
			case 0:
				ico0.setImageResource(R.drawable.menu_ico_04);
				break;
			case 1:
				ico1.setImageResource(R.drawable.menu_ico_02);
				break;
			case 2:
				ico2.setImageResource(R.drawable.menu_ico_06);
				break;
			}
			
			// startBgAnimation reads cur_focus_idx as the old tab, so it must run before the new
			// index is stored.
			startBgAnimation(idx);
			cur_focus_idx = idx;
		}
	}
	
	/**
	 * menu bar 背景平移动画
	 */
	private void startBgAnimation(int new_idx) {
		bg0.setVisibility(View.INVISIBLE);
		bg1.setVisibility(View.INVISIBLE);
		bg2.setVisibility(View.INVISIBLE);

		// 当前高亮起来的背景图
		switch (new_idx) {
		case 0:
			curAnimBg = bg0;
			break;
		case 1:
			curAnimBg = bg1;
			break;
		case 2:
			curAnimBg = bg2;
			break;
		default:
			curAnimBg = null;
			break;
		}

		if (curAnimBg != null) {
			curAnimBg.setVisibility(View.VISIBLE);
			// The X offset is counted in widths of the background view itself: going from tab 0 to
			// tab 2 starts it two widths to the left, over tab 0, and slides it to its own place.
			TranslateAnimation anim = new TranslateAnimation(
			        TranslateAnimation.RELATIVE_TO_SELF, cur_focus_idx - new_idx, 
			        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
			        TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			anim.setDuration(240);
			anim.setRepeatCount(0);
			curAnimBg.startAnimation(anim);
			isAnimationRunning = true;
		}
	}
	
	interface OnTabListener {
		void onFocusChange(int focus_idx);
	}
}
