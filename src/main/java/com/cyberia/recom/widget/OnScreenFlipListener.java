package com.cyberia.recom.widget;

/**
 * Callbacks a host implements to hear of a flip, a click and an image load at a given position.
 */
public interface OnScreenFlipListener {
	
	public void onScreenFlipped();
	
	public void onClick();
	
	public void onScreenImageLoad(int pos);
}
