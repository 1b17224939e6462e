/*
 * Shows a "perfect day" entity from the intent as one vertical list: a header built from its
 * fields, then one section per time-of-day type that has entries, then a footer. onCreate parses
 * the entity's JSON array and groups its objects by the strings in TYPES, in that fixed order. It
 * hands each group to updateSpendData, which inflates one row per object with dividers between
 * rows. Rows linked to a stored spend get a clickable mask tagged with the spend id, and onClick
 * reads that tag back to open the spend detail screen. imgParser is inherited from BaseActivity.
 */
package cyberia.qm.recom;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.cyberia.recom.data.PerfectDay;
import com.cyberia.recom.data.Spend;
import com.cyberia.recom.data.SpendDao;
import com.cyberia.recom.data.SpendImgDao;
import com.cyberia.recom.util.DensityUtil;
import com.cyberia.recom.util.TextUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PerfectDayDetailActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * One JSONArray per type that has at least one object, in TYPES order; stays null when the
	 * JSON string itself fails to parse.
	 */
	private ArrayList<JSONArray> data;
	private final SpendDao spendDao = new SpendDao();
	private final SpendImgDao spendImgDao = new SpendImgDao();
	/**
	 * Kept as a field so the delayed runnable in initHeaderData can read the header's measured
	 * size.
	 */
	private View header;
	/**
	 * Holds 5 dip until onCreate converts it to pixels, e.g. about 10 px at density 2; used as the
	 * divider height and, doubled, as the divider's side margins.
	 */
	private int dividerHeight = 5;
	
	/**
	 * The order here sets the order of sections, and the index positions are what the icon chain
	 * in onCreate compares against.
	 */
	private final String[] TYPES = new String[] { "morning", "noon", "afternoon",
			"supper", "happyhours" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imgParser.setExpectedImgSize(DensityUtil.dip2px(this, 320), DensityUtil.dip2px(this, 320));

		setTitle(R.string.perfect_day_detail);
		PerfectDay entity = (PerfectDay) getIntent().getSerializableExtra("entity");
		if (entity == null) {
			Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_LONG).show();
			finish();
		} else {
			StatService.onEvent(this, "perfectday_view", entity.getTitle());
			
			// Converted only once, and only when an entity exists, since updateSpendData expects a
			// pixel value.
			dividerHeight = DensityUtil.dip2px(this, dividerHeight);
			setContentView(R.layout.activity_perfect_detail);
			//设置布局数据
			try {
				JSONArray ja = new JSONArray(entity.getJson_data());
				data = new ArrayList<JSONArray>();
				// Every object is checked against every type, case-insensitively; objects whose
				// type matches none of the five are dropped.
				for (String type : TYPES) {
					JSONArray item = new JSONArray();
					for (int j = 0; j < ja.length(); j++) {
						JSONObject jo = ja.optJSONObject(j);
						if (type.equalsIgnoreCase(jo.optString("type"))) {
							item.put(jo);
						}
					}
					// Empty groups are skipped so no section is shown without rows.
					if (item.length() > 0) {
						data.add(item);
					}
				}
			} catch (JSONException e) {
				// On a parse failure data stays null and only the header and footer are added.
				e.printStackTrace();
			}
			
			LinearLayout detailContainer = (LinearLayout) findViewById(R.id.detailContainer);
			detailContainer.removeAllViews();
			detailContainer.addView(initHeaderData(entity));
			if (data != null && !data.isEmpty()) {
				for (JSONArray item : data) {
					//设置Item
					View convertView = View.inflate(this, R.layout.perfect_detail_item, null);
					detailContainer.addView(convertView);
					// Each group is non-empty, so the type is taken from its first object, which
					// matched one of TYPES; the default is only a fallback.
					String type = "morning";
					if (item != null && item.length() > 0) {
						type = item.optJSONObject(0).optString("type");
					}
					ImageView ico = (ImageView) convertView.findViewById(R.id.ico);
					if (TYPES[0].equalsIgnoreCase(type)) {
						ico.setImageResource(R.drawable.ico_moring);
					} else if (TYPES[1].equalsIgnoreCase(type)) {
						ico.setImageResource(R.drawable.ico_noon);
					} else if (TYPES[2].equalsIgnoreCase(type)) {
						ico.setImageResource(R.drawable.ico_afternoon);
					} else if (TYPES[3].equalsIgnoreCase(type)) {
						ico.setImageResource(R.drawable.ico_night);
					} else if (TYPES[4].equalsIgnoreCase(type)) {
						ico.setImageResource(R.drawable.ico_happy);
					}
					LinearLayout srContainer = (LinearLayout) convertView.findViewById(R.id.srContainer);
					updateSpendData(srContainer, item);
				}
			}
			detailContainer.addView(View.inflate(this, R.layout.perfect_detail_foot, null));
		}
	}
	@Override
    public void onClick(View v) {
		// Only masks of rows with a linked spend get this listener, and updateSpendData stores
		// sr_id there as a Long, so the unboxing cast matches.
		long sr_id = (Long) v.getTag();
		startActivity(new Intent(getApplicationContext(), SpendDetailActivity.class).putExtra("spend", spendDao.getSpendById(sr_id)));
    }
	private View initHeaderData(PerfectDay entity) {
		
		Resources res = getResources();
		// Two colours handed with each label/value pair to TextUtil.buildSpannableText for the
		// address and time lines.
		final int[] colors = new int[] { res.getColor(R.color.yellow), res.getColor(R.color.gray_light) };
		
		header = View.inflate(this, R.layout.perfect_detail_head, null);
		
		if (!TextUtils.isEmpty(entity.getCover_img())) {
			//封面图
			ImageView img = (ImageView) header.findViewById(R.id.img);
			img.setTag(entity.getCover_img());
	        imgParser.loadBitmap(img);
		}
		if (!TextUtils.isEmpty(entity.getBg_img())) {
			//背景图
			final ImageView imgBg = (ImageView) header.findViewById(R.id.imgBg);
			imgBg.setTag(entity.getBg_img());
			imgParser.loadBitmap(imgBg);
			// Before layout, a view's width and height read 0, so the background is resized to the
			// header's measured size only after a 640 ms delay.
			imgBg.postDelayed(new Runnable() {
	            
	            @Override
	            public void run() {
	                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(header.getWidth(), header.getHeight());
	                imgBg.setLayoutParams(lp);
	            }
	        }, 640L);
		}
		TextView txtContent = (TextView) header.findViewById(R.id.txtContent);
		txtContent.setText(entity.getContent());
		TextView txtAddr = (TextView) header.findViewById(R.id.txtAddr);
		txtAddr.setText(TextUtil.buildSpannableText(colors, new String[]{
        		getString(R.string.vaddr), entity.getVaddr()
        }));
		
		TextView txtTime = (TextView) header.findViewById(R.id.txtTime);
		txtTime.setText(TextUtil.buildSpannableText(colors, new String[]{
        		getString(R.string.vtime), entity.getVtime()
        }));
		TextView txtTitle = (TextView) header.findViewById(R.id.txtTitle);
		txtTitle.setText(entity.getTitle());
		return header;
	}
	/**
	 * Rebuilds one section: clears the container, then, for each JSON object, adds a row with its
	 * text, an optional cover image and, when sr_id names a stored spend, the spend's name and a
	 * clickable mask.
	 */
	private void updateSpendData(LinearLayout srContainer, JSONArray ja) {
		srContainer.removeAllViews();
		if (ja == null || ja.length() == 0) {
			return;
		}
		// One LayoutParams instance is reused for every divider in this section.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight);
		lp.leftMargin = dividerHeight * 2;
		lp.rightMargin = dividerHeight * 2;
		for (int i = 0; i < ja.length(); i++) {
			// A divider goes before every row but the first, e.g. three objects give row, divider,
			// row, divider, row.
			if (i > 0) {
				View divider = new View(this);
				divider.setBackgroundResource(R.drawable.recom_head_bg);
				srContainer.addView(divider, lp);
			}
			JSONObject jo = ja.optJSONObject(i);
			if (jo != null) {
				View v = View.inflate(this,  R.layout.perfect_detail_sr, null);
				TextView txt = (TextView) v.findViewById(R.id.txt);
				if (!TextUtils.isEmpty(jo.optString("text"))) {
					txt.setText(jo.optString("text"));
				} else {
					txt.setVisibility(View.GONE);
				}
				String sr_cover_img = jo.optString("sr_cover_img").trim();
				// With an empty "sr_cover_img" the result is just "-500x0", which the hasImg check
				// below treats as having no image.
				sr_cover_img += "-500x0";
				
				Spend connectedSpend = null;
				long sr_id = jo.optLong("sr_id");
				// A positive sr_id replaces the inline cover with the spend's first image at the
				// "-640x0" suffix, even when no spend is found for that id.
				if (sr_id > 0) {
					connectedSpend = spendDao.getSpendById(sr_id);
					//sr不为null时，用它的封面图
					sr_cover_img = spendImgDao.getSpendFirstImg(sr_id, "-640x0");
				}
				boolean hasImg = false;
				// An empty value or a bare size suffix means there is no real image URL to load.
				if ( !TextUtils.isEmpty(sr_cover_img) &&  !sr_cover_img.equals("-500x0") && !sr_cover_img.equals("-640x0")) {
					hasImg = true;
				}
				if (hasImg) {
					ImageView img = (ImageView) v.findViewById(R.id.img);
					img.setTag(sr_cover_img);
			        imgParser.loadBitmap(img);
				}
				View mask = v.findViewById(R.id.mask);
				TextView txtSpend = (TextView) v.findViewById(R.id.txtSpend);
				
				// Without a linked spend the name is hidden, and the mask is hidden too when there
				// is no image, leaving only the text.
				if (connectedSpend != null) {
					mask.setTag(sr_id);
					mask.setOnClickListener(this);
					txtSpend.setText(connectedSpend.getName());
				}
				else {
					txtSpend.setVisibility(View.GONE);
					if (!hasImg) {
						mask.setVisibility(View.GONE);
					}
				}
				
				srContainer.addView(v);
			}
		}
	}
}
