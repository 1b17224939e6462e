/*
 * Shows a rotating "hottest" entry in a two-row bar. HottestRequestTask refreshes the stored
 * entries in the background, merges the reply through HottestDao and downloads missing images.
 * When it ends, its onPostExecute starts the flip timer. Every 5 seconds the timer thread asks the
 * DAO for the entry after the current one and posts it to the handler, which stores it as the
 * current entry and runs the slide animation on the handler's thread. Title text inside brackets
 * is drawn in red and the rest in black. cancelTimingFlip must be called when the owner goes away,
 * or the timer keeps running.
 */
package com.cyberia.recom.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyberia.recom.data.Hottest;
import com.cyberia.recom.data.HottestDao;
import com.cyberia.recom.parser.ImageParser;
import com.cyberia.recom.util.FileUtil;
import com.cyberia.recom.util.HttpUtil;
import com.cyberia.recom.util.ImageUtil;
import com.cyberia.recom.util.MD5;
import com.cyberia.recom.util.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import cyberia.qm.recom.R;

/**
 * 最热推荐模块（括号那种）
 *
 */
final class HottestBar {
	/**
	 * Made anew by each startTimingFlip; null until the first start.
	 */
	private Timer timer;
	private HottestRequestTask requestTask;
	/**
	 * The entry now on display, written only by the handler. The timer passes it to getNextOne to
	 * pick the following entry, and clicks read it. Null until the first flip.
	 */
	private Hottest currentHottestEntity;
	private final int txtColorBlack;
	private final int txtColorRed;
	private final HottestDao dao = new HottestDao();
	private final ImageParser imgParser;
	/**
	 * item1 holds what is shown; item2 is an overlay used only while a flip slides the new entry
	 * in.
	 */
	private final View item1, item2;
	
	public HottestBar(Context context, View layout, ImageParser imgParser) {
		this.txtColorBlack = context.getResources().getColor(R.color.black);
		this.txtColorRed = context.getResources().getColor(R.color.red);
		this.imgParser = imgParser;
		item1 = layout.findViewById(R.id.item1);
		item2 = layout.findViewById(R.id.item2);
	}
	
	public Hottest getCurrentHottestEntity() {
		return currentHottestEntity;
	}
	
	/**
	 * 更新一下最热推荐数据吧【亲】
	 */
	public void updateHottestData() {
		requestTask = new HottestRequestTask();
		requestTask.execute();
	}
	
	public void startTimingFlip() {
		//每5秒闪动一下
		// A timer already running is cancelled first, so only one flips.
		cancelTimingFlip();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer's own thread. With delay 0 the first entry appears at once,
				// then one every 5000 ms; a null result skips that round.
				Hottest entity = dao.getNextOne(currentHottestEntity);
				if (entity != null) {
					// Posted so that views are only touched on the handler's thread; handleMessage
					// doesn't check the message code.
					handler.obtainMessage(99, entity).sendToTarget();
				}
			}
		}, 0, 5000);
	}
	
	/**
	 * The timer can't be restarted once cancelled, so a later startTimingFlip() makes a new one. A
	 * refresh still running is cancelled too, so it starts no timer when it ends.
	 */
	public void cancelTimingFlip() {
		if (requestTask != null) {
			requestTask.cancel(false);
		}
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}
	
	/**
	 * item1 slides up by its own height, still showing the old content. Meanwhile item2, already
	 * filled with the new content, rises from one height below into place. Both slides take 640
	 * ms.
	 */
	private void flipAction(Hottest entity) {
		if (entity == null || TextUtils.isEmpty(entity.getTitle())) {
			return;
		}
		final String icon_url = entity.getIcon();
		final String title = entity.getTitle();
		TranslateAnimation anim1 = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.RELATIVE_TO_SELF, -1);
		anim1.setDuration(640);
		anim1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The animation leaves no offset, so item1 snaps back in place and takes the new
				// content just as item2 covers it.
				setItemContent(item1, icon_url, title);
			}
		});
		item1.startAnimation(anim1);
		
		TranslateAnimation anim2 = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.RELATIVE_TO_SELF, 1, 
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		anim2.setDuration(640);
		anim2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// item2 is hidden again once item1 shows the same entry.
				item2.setVisibility(View.INVISIBLE);
			}
		});
		item2.setVisibility(View.VISIBLE);
		setItemContent(item2, icon_url, title);
		item2.startAnimation(anim2);
	}
	
	private void setItemContent(View item, String icon_url, String text) {
		ImageView icon = (ImageView) item.findViewById(R.id.icon);
		// Clearing first keeps the last entry's icon from showing while the new one loads, or when
		// the new entry has no icon.
		icon.setImageBitmap(null);
		if (!TextUtils.isEmpty(icon_url)) {
			// The URL goes into the view's tag before loadBitmap is handed the view.
			icon.setTag(icon_url);
			imgParser.loadBitmap(icon);
		}
		TextView txtTitle = (TextView) item.findViewById(R.id.txtTitle);
		ArrayList<HottestTxt> list = parserHottestTxt(text);
		if (list != null && !list.isEmpty()) {
			int cnt = list.size();
			int[] colors = new int[cnt];
			String[] txts = new String[cnt];
			for (int i = 0; i < cnt; i++) {
				colors[i] = list.get(i).color;
				txts[i] = list.get(i).text;
			}
			// One span per segment, in order, each in its own color.
			txtTitle.setText(TextUtil.buildSpannableText(colors, txts));
		} else {
			// With no brackets, the title is shown as is.
			txtTitle.setText(text);
		}
	}
	
	/**
	 * Splits on the first "[" and the first "]" only. Example: "Top [Hot] now" gives idx1 4 and
	 * idx2 8, so the parts are "Top " in black, "Hot" in red and " now" in black. A title starting
	 * with "[" or ending with "]" skips that black part. Returns an empty list, not null, when
	 * either bracket is missing.
	 */
	private ArrayList<HottestTxt> parserHottestTxt(String text) {
		ArrayList<HottestTxt> result = new ArrayList<HottestTxt>();
		if (!TextUtils.isEmpty(text) 
				&& text.contains("[") 
				&& text.contains("]")) {
			int idx1 = text.indexOf("[");
			int idx2 = text.indexOf("]");
			if (idx1 > 0) {
				HottestTxt entity = new HottestTxt();
				entity.color = txtColorBlack;
				entity.text = text.substring(0, idx1);
				result.add(entity);
			}
			if (idx1 < idx2) {
				HottestTxt entity = new HottestTxt();
				entity.color = txtColorRed;
				entity.text = text.substring(idx1 + 1, idx2);
				result.add(entity);
			}
			if (idx2 < text.length() - 1) {
				HottestTxt entity = new HottestTxt();
				entity.color = txtColorBlack;
				entity.text = text.substring(idx2 + 1);
				result.add(entity);
			}
		}
		return result;
	}
	
	/**
	 * Bound to the thread that builds the bar, which is where every view change happens.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			currentHottestEntity = (Hottest) msg.obj;
			if (currentHottestEntity != null) {
				flipAction(currentHottestEntity);
			}
		}
	};
	
	/**
	 * Runs on the task's background thread. The image is stored under a name derived from the URL
	 * by MD5. Nothing is fetched when a file of that name is already in the assets or the cache,
	 * and a failed fetch or save stores nothing.
	 */
	private void downloadImg(String url) {
		if (!TextUtils.isEmpty(url)) {
			final String md5 = MD5.getImgMd5FileName(url);
			if (!FileUtil.getInstance().isAssetImgExist(md5) 
					&& !FileUtil.getInstance().isCacheImgExist(md5)) {
				Bitmap bm = ImageUtil.getHttpBitmap(url);
				if (bm != null) {
					try {
						FileUtil.getInstance().saveImage(bm, md5);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	private class HottestRequestTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// The ids of the stored entries are sent so that the reply can be merged against them.
			String ids = dao.getExistIds();
			JSONObject jo = null;
			try {
				// Any failure of the request or the parse leaves jo null, and the merge below
				// still runs with it.
				jo = new JSONObject(HttpUtil.requestHottestData(ids));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ArrayList<String> urls = dao.mergeUpdateData(jo, ids);
			if (urls != null && !urls.isEmpty()) {
				for (String url : urls) {
					downloadImg(url);
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs only if the task was not cancelled, so flipping starts after each refresh
			// whether it worked or not.
			startTimingFlip();
		}
	}
	
	/**
	 * One colored run of a title.
	 */
	private class HottestTxt {
		int color;
		String text = "";
	}

}
