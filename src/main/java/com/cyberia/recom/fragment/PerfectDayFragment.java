/*
 * Shows the stored PerfectDay entries in a paged gallery whose page 0 is a cover with no entry, so
 * page n maps to data[n - 1]. Page changes switch between the cover icon and an "n / total"
 * counter, and swap the background to the entry's image. Tapping an entry opens its detail screen,
 * and tapping the cover icon jumps to the first entry. The image loader is shared with the gallery
 * and finished in onDestroy.
 */
package com.cyberia.recom.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyberia.recom.data.PerfectDay;
import com.cyberia.recom.data.PerfectDayDao;
import com.cyberia.recom.parser.ImageParser;
import com.cyberia.recom.util.DensityUtil;
import com.cyberia.recom.widget.PerfectDayGallery;

import java.util.ArrayList;

import cyberia.qm.recom.PerfectDayDetailActivity;
import cyberia.qm.recom.R;

/**
 * 完美一天
 *
 */
public final class PerfectDayFragment extends Fragment implements View.OnClickListener {
	private View icoFirst;
	private TextView txtPage;
	private ImageView imgBg;
	private PerfectDayGallery gallery;
	private ArrayList<PerfectDay> data;
	/**
	 * Last selected page, starting at the cover page 0.
	 */
	private int focus_idx;
	private final ImageParser imgParser;
	
	public PerfectDayFragment() {
		imgParser = new ImageParser();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_perfect_day, container, false);
		imgBg = (ImageView) contentView.findViewById(R.id.imgBg);
		icoFirst = contentView.findViewById(R.id.icoFirst);
		icoFirst.setOnClickListener(this);
		txtPage = (TextView) contentView.findViewById(R.id.txtPage);
		txtPage.setVisibility(View.GONE);
		WindowManager wMgr = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wMgr.getDefaultDisplay().getMetrics(dm);
		final int marginToScreen = DensityUtil.dip2px(getActivity(), 33);
		final int marginBetweenItem = DensityUtil.dip2px(getActivity(), 24);
		// Items leave a 33 dp margin on each side. On a 720 px screen where that margin is 66 px,
		// items are 720 - 132 = 588 px wide.
		final int itemWidth = dm.widthPixels - marginToScreen * 2;
		final int itemHeight;
		// Only screens exactly 720 px wide get the taller 344 dp item.
		if (dm.widthPixels == 720) {
			itemHeight = DensityUtil.dip2px(getActivity(), 344);
		} else {
			itemHeight = DensityUtil.dip2px(getActivity(), 306);
		}
		PerfectDayDao dao = new PerfectDayDao();
		data = dao.getPerfectDays();
		gallery = (PerfectDayGallery) contentView.findViewById(R.id.gallery);
		gallery.setImgParser(imgParser);
		// The same margin is passed for both screen edges.
		gallery.setData(data, itemWidth, itemHeight, marginBetweenItem, marginToScreen, marginToScreen);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the cover, which has no entry.
				if (position > 0) {
					startActivity(new Intent(getActivity(), PerfectDayDetailActivity.class)
						.putExtra("entity", data.get(position - 1)));
				}
			}
		});
		gallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position > 0) {
					icoFirst.setVisibility(View.GONE);
					txtPage.setVisibility(View.VISIBLE);
					// For example, page 3 of 10 entries reads "3 / 10".
					txtPage.setText(position + " / " + PerfectDayFragment.this.data.size());
					String bg_img = PerfectDayFragment.this.data.get(position - 1).getBg_img();
					// A page selected again keeps its background, and an entry with no image
					// leaves the previous background in place.
					if (position != focus_idx && !TextUtils.isEmpty(bg_img)) {
						imgBg.setTag(bg_img);
						imgParser.loadBitmap(imgBg);
					}
				} else {
					icoFirst.setVisibility(View.VISIBLE);
					txtPage.setVisibility(View.GONE);
					// Back on the cover, the fixed background returns.
					imgBg.setImageResource(R.drawable.bg_03);
				}
				focus_idx = position;
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		return contentView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		imgParser.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icoFirst:
			if (!data.isEmpty()) {
				// Child 1 is the first entry; with no data there is nothing to jump to.
				gallery.snapToChild(1);
			}
			break;
		}
	}

}
