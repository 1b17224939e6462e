package com.cyberia.recom.parser;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.cyberia.recom.util.FileUtil;
import com.cyberia.recom.util.MD5;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片解析线程
 *
 */
public final class ImageParser {
	private static final String TAG = "ImageParser";
	protected static final String HTTP_PREFIX = "http";
	
	private LoaderThread thread;
	private Handler handler = new Handler();
	
	private boolean isFinish = false;
	private Object lock = new Object();
	// Filled by the loader thread, read on the UI thread and cleared by finish's thread.
	private Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private Point expectedSize;
	
	/**
	 * Loads the bitmap for the path held in the view's tag. A cached bitmap that is still
	 * reachable is set at once; otherwise the path is queued for the single loader thread. Results
	 * are posted through handler, to the thread that created this parser.
	 */
	public void loadBitmap(ImageView imageView){
		String path = (String) imageView.getTag();
		if(imageCache.containsKey(path)){
			SoftReference<Bitmap> ref = imageCache.get(path);
			Bitmap bit = ref.get();
			if(bit != null){
				imageView.setImageBitmap(bit);
				return;
			}else{
				Log.e(TAG, "cache bitmap is null");
				// A cleared soft reference is dropped so the path is fetched again.
				imageCache.remove(path);
			}
		}
		
		/* 下面方式利用了imageView的tag属性来防止解析线程错误的关联到后来的imageView*/
		if (thread == null) {
			thread = new LoaderThread();
			thread.start();
			SystemClock.sleep(100);
		}
		thread.load(imageView, path);
	}
	
	public void lockDownload(){
		if(thread != null){
			thread.mIsWait = true;
		}
	}
	
	public void notifyDownload(){
		if(thread != null){
			thread.mIsWait = false;
			// Wakes a loader idling on an empty queue, whose flag was just cleared without notify.
			synchronized (lock) {
				lock.notify();
			}
		}
	}
	
	/**
	 * Stops the loader loop, then recycles every cached bitmap after 2000 ms; views still showing
	 * those bitmaps must be gone by then.
	 */
	public void finish() {
		isFinish = true;
		synchronized (lock) {
			lock.notify();
		}
		try {
			new Thread(new Runnable() {
				public void run() {
					SystemClock.sleep(2000);
					releaseBitmapCache();
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void releaseBitmapCache() {
		if (imageCache != null) {
			synchronized (imageCache) {
				for (Map.Entry<String, SoftReference<Bitmap>> entry : imageCache.entrySet()) {
					Bitmap bitmap = entry.getValue().get();
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
				imageCache.clear();
			}
		}
	}
	
	public void setExpectedImgSize(int width, int height) {
		expectedSize = new Point(width, height);
	}
	
	private Bitmap getImage(String path){
		if(!TextUtils.isEmpty(path)){
			if(expectedSize == null){
				return path.startsWith(HTTP_PREFIX) ? FileUtil.getInstance().loadImg(MD5.getImgMd5FileName(path), path) :
					FileUtil.getInstance().loadImg(path);
			}else{
				return path.startsWith(HTTP_PREFIX) ? FileUtil.getInstance().loadImg(MD5.getImgMd5FileName(path), path, expectedSize) :
						FileUtil.getInstance().loadImg(path, null, expectedSize);
			}
		}
		return null;
	}
	
	/**
	 * One background thread serving queued loads one at a time, oldest first, and idling while
	 * mIsWait is true.
	 */
	private class LoaderThread extends Thread {
		
		Map<String, ImageView> mTaskMap = Collections.synchronizedMap(new LinkedHashMap<String, ImageView>());
		private volatile boolean mIsWait;

		public LoaderThread() {
		}
		
		public void load(ImageView imageView, String path){
			mTaskMap.remove(imageView);
			// Keyed by path, so a second request for the same path replaces the earlier view and
			// keeps that path's place in the queue.
			// Each new task wakes a loader paused by lockDownload or idling on an empty queue. The
			// put and the check share the lock with the loader's empty check, so no task slips in
			// between that check and its wait.
			synchronized (lock) {
				mTaskMap.put(path, imageView);
				if(mIsWait){
					mIsWait = false;
					lock.notify();
				}
			}
		}
		
		public void run() {
			Log.v(TAG, "------ start ------");
			while (!isFinish) {
				if (mTaskMap.isEmpty()) {
					try {
						synchronized (lock) {
							if (mTaskMap.isEmpty()) {
								mIsWait = true;
								lock.wait();
							}
						}
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
					continue;
				}
				if(!mIsWait){
					mIsWait = false;
					// Oldest queued path, by LinkedHashMap insertion order.
					String path = mTaskMap.keySet().iterator().next();
					final ImageView imageView = mTaskMap.remove(path);
					// Skips views whose tag has changed to another path since they were queued.
					if(!imageView.getTag().equals(path)){
						//不需要解析该imageView中的图片
						continue;
					}
					Bitmap bitmap = getImage(path);
					if(bitmap != null){
						imageCache.put(path, new SoftReference<Bitmap>(bitmap));
						// Checked again because the tag can change during the blocking load; a
						// stale result stays cached but is not shown.
						if(imageView.getTag().equals(path)) {//防止线程错误的关联到已被回收的imageView
							final Bitmap bm = bitmap;
							handler.post(new Runnable() {
								public void run() {
									imageView.setImageBitmap(bm);
								}
							});
						}
					}
				}
			}
			Log.v(TAG, "------ start ------");
		}
	}

}
