/*
 * Shows the locally stored coupons in a list, reloading them from CouponDao each time the fragment
 * resumes. Tapping the reload icon downloads new coupons from the server in CouponRequestTask,
 * which sends the ids already stored, merges the reply into the database, saves the returned
 * images to the cache and then rebuilds the list. isReloading is set for the whole run, so a
 * second tap only shows a toast. Progress reaches the banner through mHandler messages, which also
 * slide the banner away two seconds after the run ends. Tapping a row opens CouponDetailActivity
 * with that coupon.
 */
package com.cyberia.recom.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberia.recom.data.Coupon;
import com.cyberia.recom.data.CouponDao;
import com.cyberia.recom.parser.ImageParser;
import com.cyberia.recom.util.DensityUtil;
import com.cyberia.recom.util.FileUtil;
import com.cyberia.recom.util.HttpUtil;
import com.cyberia.recom.util.ImageUtil;
import com.cyberia.recom.util.MD5;
import com.cyberia.recom.util.PrefUtil;
import com.cyberia.recom.util.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import cyberia.qm.recom.CouponDetailActivity;
import cyberia.qm.recom.MainActivity;
import cyberia.qm.recom.R;

public final class CouponFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Context mContext;
	private ListView listView;
	private CouponAdapter adapter;
	private ArrayList<Coupon> data;
	private Animation aniReload, aniSlideTopIn, aniSlideTopOut;
	private View icoReload, layoutReloadState;
	private TextView txtReloadState;
	private final ImageParser imgParser = new ImageParser();
	private final CouponDao dao = new CouponDao();
	private boolean isReloading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();
		imgParser.setExpectedImgSize(
				DensityUtil.dip2px(mContext, 100.0F),
				DensityUtil.dip2px(mContext, 82.0F));
		// Seeds the last update time with the newest stored add time when no positive value is
		// saved yet, so a missing key or a 0 is replaced while a saved time is kept.
		if (PrefUtil.getLong("last_coupon_update", 0L) <= 0) {
			PrefUtil.putLong("last_coupon_update", dao.getMaxAddTime());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_coupon_list,
				container, false);

		icoReload = contentView.findViewById(R.id.icoReload);
		layoutReloadState = contentView.findViewById(R.id.layoutReloadState);
		layoutReloadState.setVisibility(View.GONE);
		txtReloadState = (TextView) contentView
				.findViewById(R.id.txtReloadState);
		aniSlideTopIn = AnimationUtils.loadAnimation(mContext,
				R.anim.slide_top_in);
		aniSlideTopOut = AnimationUtils.loadAnimation(mContext,
				R.anim.slide_top_out);
		aniSlideTopOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// A view animation doesn't change visibility, so the banner must be set to GONE here,
			// or it would show again once the slide-out ends.
			public void onAnimationEnd(Animation animation) {
				layoutReloadState.setVisibility(View.GONE);
			}
		});
		aniReload = AnimationUtils.loadAnimation(mContext, R.anim.reload);

		contentView.findViewById(R.id.icoReload).setOnClickListener(this);
		listView = (ListView) contentView.findViewById(R.id.listView);
		adapter = new CouponAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();

		reloadCouponData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		imgParser.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		startActivity(new Intent(mContext, CouponDetailActivity.class)
				.putExtra("entity", data.get(position)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icoReload:
			MainActivity main = (MainActivity) getActivity();

			// A tap while a download is running, or while there is no network, only shows a toast
			// and starts no task.
			if (isReloading) {
				Toast.makeText(mContext, "正在下载优惠券", Toast.LENGTH_LONG).show();
			} else if (!main.isNetworkEnable()) {
				Toast.makeText(
						getActivity(),
						"没有找到可用的网络，请进入手机系统设置开启移动网络或者连接wifi",
						Toast.LENGTH_LONG).show();
			} else {
				new CouponRequestTask().execute();
			}

			break;

		default:
			break;
		}
	}

	private class CouponAdapter extends BaseAdapter {
		public int getCount() {
			// The count is 0 until data is first loaded in onResume.
			return data == null ? 0 : data.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.coupon_list_item, null);
			}

			Coupon entity = data.get(position);

			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			// Clears any bitmap left over from a recycled row before the new one loads. The cover
			// URL goes in the view's tag because loadBitmap receives only the view.
			img.setImageBitmap(null);
			if (!TextUtils.isEmpty(entity.getCover_img())) {
				img.setTag(entity.getCover_img());
				imgParser.loadBitmap(img);
			}

			convertView.findViewById(R.id.icoReceive)
					.setVisibility(
							entity.isReceived() ? View.VISIBLE : View.GONE);

			TextView txtTitle = (TextView) convertView
					.findViewById(R.id.txtTitle);
			txtTitle.setText(entity.getTitle());
			TextView txtInfo = (TextView) convertView
					.findViewById(R.id.txtInfo);
			txtInfo.setText(entity.getIntro());
			TextView txtShop = (TextView) convertView
					.findViewById(R.id.txtShop);
			txtShop.setText("商家：");
			// If the coupon's json_data does not parse, the shop line keeps only its label.
			try {
				txtShop.append(new JSONObject(entity.getJson_data())
						.optString("seller"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	public void reloadCouponData() {
		data = dao.getAllCoupons();
		adapter.notifyDataSetChanged();
	}

	private class CouponRequestTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			isReloading = true;
			txtReloadState
					.setText(getString(R.string.coupon_reload_2, "0%"));
			// The slide-in plays only when the banner is hidden, so it does not replay while the
			// banner is still showing.
			if (layoutReloadState.getVisibility() != View.VISIBLE) {
				layoutReloadState.setVisibility(View.VISIBLE);
				layoutReloadState.startAnimation(aniSlideTopIn);
			}
			icoReload.startAnimation(aniReload);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The ids already stored are sent with the request. If the request or the parsing
			// fails, jo stays null and is still passed to mergeUpdateData.
			String ids = dao.getExistIds();
			JSONObject jo = null;

			try {
				jo = new JSONObject(HttpUtil.requestCouponData(ids));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// This runs on a background thread, so it does not touch views; progress goes through
			// mHandler instead.
			mHandler.sendEmptyMessage(10);

			ArrayList<String> urls = dao.mergeUpdateData(jo, ids);
			// Images are downloaded one after another before the 20% message, so this step waits
			// until every URL has been tried.
			if (urls != null) {
				for (String url : urls) {
					downloadImg(url);
				}
			}

			mHandler.sendEmptyMessage(20);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			isReloading = false;
			txtReloadState.setText(R.string.coupon_reload_3);
			// 101 is above 100, so two seconds later the handler slides the banner out.
			mHandler.sendEmptyMessageDelayed(101, 2000);

			icoReload.clearAnimation();
			// The update time is recorded even when the request failed.
			PrefUtil.putLong("last_coupon_update",
					TimeUtil.nowTimeStamp());
			data = dao.getAllCoupons();
			listView.setAdapter(adapter = new CouponAdapter());
		}

	}

	// Values above 100 hide the reload banner; smaller values are shown as progress percent.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For example, 10 sets the text to 10%, and the 101 from onPostExecute starts the
			// slide-out.
			if (msg.what > 100) {
				layoutReloadState.startAnimation(aniSlideTopOut);
			} else {
				txtReloadState.setText(getString(R.string.coupon_reload_2,
						msg.what + "%"));
			}
		}
	};

	public void requestLatestCouponData() {
		// Starts a download directly, without the isReloading and network checks that the reload
		// icon makes.
		new CouponRequestTask().execute();
	}

	private void downloadImg(String url) {
		if (!TextUtils.isEmpty(url)) {
			// The file name is derived from the URL. An image already in the assets or the cache
			// is not fetched again, and a failed fetch or save is skipped without a retry.
			String fileName = MD5.getImgMd5FileName(url);

			if (!FileUtil.getInstance().isAssetImgExist(fileName)
					&& !FileUtil.getInstance().isCacheImgExist(fileName)) {
				Bitmap bm = ImageUtil.getHttpBitmap(url);
				if (bm != null) {
					try {
						FileUtil.getInstance().saveImage(bm, fileName);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
