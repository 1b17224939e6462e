/*
 * Shows one coupon passed in as the serializable extra "entity", or closes at once if there is
 * none. The screen fills a header image, title, content, seller and expiry from the coupon's
 * json_data, and a receive panel. The body is built from the content_data JSON array, grouped into
 * titled sections of text, image and spend-link views. Pressing receive marks the coupon received
 * and saves it through CouponDao. A spend link looks up its Spend by id and opens
 * SpendDetailActivity.
 */
package cyberia.qm.recom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.cyberia.recom.data.Coupon;
import com.cyberia.recom.data.CouponDao;
import com.cyberia.recom.data.Spend;
import com.cyberia.recom.data.SpendDao;
import com.cyberia.recom.util.DensityUtil;
import com.cyberia.recom.util.JsonUtil;
import com.cyberia.recom.widget.SuitHeightImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CouponDetailActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Values of an item's "type" field in content_data, compared without regard to case.
	 */
	private static final String TYPE_TITLE = "title";
	private static final String TYPE_TEXT = "text";
	private static final String TYPE_IMG = "img";
	private static final String TYPE_SR_DATA = "sr_data";
	private int detailTxtColor, detailSpendColor;
	private float detailTxtSize;
	private CouponDao dao = new CouponDao();
	private Coupon entity;
	private TextView txtHint;
	private View layoutReceive0, layoutReceive1;
	/**
	 * One params object per kind, shared by every generated view of that kind.
	 */
	private LinearLayout.LayoutParams paramsImg, paramsTxt;
	private SpendDao spendDao = new SpendDao();
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		imgParser.setExpectedImgSize(DensityUtil.dip2px(this, 320),	DensityUtil.dip2px(this, 320));
		setTitle(R.string.coupon);
		entity = (Coupon) getIntent().getSerializableExtra("entity");
		
		// Returns before setContentView, so nothing below runs without a coupon.
		if (entity == null) {
			Toast.makeText(getApplicationContext(), "空数据", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		final WindowManager wMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final DisplayMetrics dm = new DisplayMetrics();
		wMgr.getDefaultDisplay().getMetrics(dm);
		final int margin = DensityUtil.dip2px(this, 10);
		// Images span the screen width less 10 dp on each side.
		paramsImg = new LinearLayout.LayoutParams(dm.widthPixels - (margin * 2), LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsImg.topMargin = margin;
		
		paramsTxt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsTxt.topMargin = margin;
		detailTxtColor = getResources().getColor(R.color.black);
		detailSpendColor = getResources().getColor(R.color.yellow);
		// 16 on screens exactly 720 px wide, otherwise 13; setTextSize reads these as sp.
		detailTxtSize = (dm.widthPixels == 720) ? 16 : 13;
		setContentView(R.layout.activity_coupon_detail);
		
		ImageView imgCoupon = (ImageView) findViewById(R.id.imgCoupon);
		if (!TextUtils.isEmpty(entity.getCoupon_img())) {
			imgCoupon.setTag(entity.getCoupon_img());
			imgParser.loadBitmap(imgCoupon);
		}

		txtHint = (TextView)findViewById(R.id.txtHint);
		layoutReceive0 = findViewById(R.id.layoutReceive0);
		layoutReceive1 = findViewById(R.id.layoutReceive1);
		findViewById(R.id.btnReceive).setOnClickListener(this);

		TextView txtIntro = (TextView) findViewById(R.id.txtIntro);
		txtIntro.setText(entity.getTitle());
		TextView txtContent = (TextView) findViewById(R.id.txtContent);
		txtContent.setText(entity.getContent());
		
		// A malformed json_data is only logged, and the text keeps what the layout set.
		try {
			JSONObject json_data = new JSONObject(entity.getJson_data());
			TextView txtJsonData = (TextView) findViewById(R.id.txtJsonData);
			txtJsonData.setText(getString(R.string.hint_5, json_data.optString("seller"), json_data.optString("exDate")));
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// Needs txtHint and both receive layouts, which are looked up just above.
		updateReceiveState();
		
		// If content_data fails to parse, the exception is thrown before the container is cleared,
		// so the layout's own content stays.
		try {
			parseCouponDetail((LinearLayout) findViewById(R.id.layoutContentData));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 某块内容，title 和 items 统一归到该 Item 中。
	 */
	private class CouponContent {
		String title = "";
		JSONArray array = new JSONArray();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnReceive) {
			// The received flag is saved through the DAO before the panel is refreshed and the
			// stat event is sent.
			entity.setReceived(true);
			dao.updateEntity(entity);
			updateReceiveState();
			StatService.onEvent(this, "coupon_click", entity.getTitle());
		} else {
			// Any other clicked view is a spend row from initDetailContent, whose tag holds a Long
			// id.
			long sr_id = (Long) v.getTag();
			
			// Ids of zero or below are ignored.
			if (sr_id > 0) {
				Spend srEntity = spendDao.getSpendById(sr_id);
				if (srEntity != null) {
					startActivity(new Intent(getApplicationContext(), SpendDetailActivity.class).putExtra("spend", srEntity));
				} else {
					Toast.makeText(getApplicationContext(), "没有找到对应的商家数据", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * 更新领取按钮、和已领取的显示状态
	 */
	private void updateReceiveState() {
		if (entity.isReceived()) {
			txtHint.setText(R.string.hint_2);
			layoutReceive0.setVisibility(View.GONE);
			layoutReceive1.setVisibility(View.VISIBLE);
			
		} else {
			txtHint.setText(R.string.hint_1);
			layoutReceive0.setVisibility(View.VISIBLE);
			layoutReceive1.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 解析 content_data 字段，生成相应的详情控件
	 */
	private void parseCouponDetail(LinearLayout layoutContent) throws JSONException {
		CouponContent item;
		ArrayList<CouponContent> data = new ArrayList<CouponContent>();
		// [title A, text, img, title B, text] gives sections A with two items and B with one. An
		// array with no titles gives one untitled section, and an empty array still gives one
		// empty section, because the last item is always added.
		JSONArray content_data = new JSONArray(entity.getContent_data());
		item = new CouponContent();
		for (int i=0; i<content_data.length(); i++) {
			JSONObject jo = content_data.optJSONObject(i);
			
			if (jo != null) {
				final String type = jo.optString("type");
				if (TYPE_TITLE.equalsIgnoreCase(type)) {
					// Items before the first title go into an untitled first section. A title
					// with no items yet is replaced by the next one.
					if (item.array.length() > 0) {
						data.add(item);
						item = new CouponContent();
					}
					
					item.title = jo.optString("content");
				} else {
					item.array.put(jo);
				}
			}
		}
		data.add(item);
		
		layoutContent.removeAllViews();
		if (!data.isEmpty()) {
			View v;
			TextView txtTitle;
			LinearLayout detailContainer;
			
			for (CouponContent cc : data) {
				// One inflated block per section, with the title text cleared when the section has
				// none.
				v = View.inflate(this, R.layout.coupon_detail_item, null);
				layoutContent.addView(v);
				
				txtTitle = (TextView) v.findViewById(R.id.txtTitle);
				if (!TextUtils.isEmpty(cc.title)) {
					txtTitle.setText(cc.title);
				} else {
					txtTitle.setText("");
				}

				detailContainer = (LinearLayout) v.findViewById(R.id.detailContainer);
				detailContainer.removeAllViews();
				detailContainer.setOrientation(LinearLayout.VERTICAL);

				if (cc.array != null && cc.array.length() > 0) {
					for (int i=0; i<cc.array.length(); i++) {
						final JSONObject jo = cc.array.optJSONObject(i);
						if (jo != null) {
							// Items of an unknown type come back null and are skipped.
							final View detailView = initDetailContent(jo);
							if (detailView != null) {
								detailContainer.addView(detailView);
							}
						}
					}
				}
			}
		}
	} 
		
	/**
	 * 某一块内容详情
	 */
	private View initDetailContent(JSONObject jo) {
		// Returns null for any type other than the three handled.
		View view = null;
		final String type = jo.optString("type");

		if (TYPE_TEXT.equalsIgnoreCase(type)) {
			TextView txtContentItem = new TextView(this);
			view = txtContentItem;
			txtContentItem.setLayoutParams(paramsTxt);
			txtContentItem.setLineSpacing(4.0f, 1.0f);
			txtContentItem.setTextSize(detailTxtSize);
			txtContentItem.setTextColor(detailTxtColor);
			// The content is rendered as HTML.
			txtContentItem.setText(Html.fromHtml(jo.optString("content")));

		} else if (TYPE_IMG.equalsIgnoreCase(type)) {
			SuitHeightImageView imgContentItem = new SuitHeightImageView(this);
			view = imgContentItem;
			// The view starts with the shared image params. Once its bitmap arrives,
			// SuitHeightImageView replaces them with a height that keeps the image's proportions.
			imgContentItem.setLayoutParams(paramsImg);
			imgContentItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// 固定宽度缩放
			imgContentItem.setTag(jo.optString("content") + "-580x0");
			imgParser.loadBitmap(imgContentItem);
			
		} else if (TYPE_SR_DATA.equalsIgnoreCase(type)) {
			TextView txtContentItem = new TextView(this);
			view = txtContentItem;
			txtContentItem.setLayoutParams(paramsTxt);
			txtContentItem.setBackgroundResource(R.drawable.line_clickable);
			txtContentItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_yellow, 0);
			txtContentItem.setLineSpacing(4.0f, 1.0f);
			txtContentItem.setTextSize(detailTxtSize);
			txtContentItem.setTextColor(detailSpendColor);
			// The label and the id come from JsonUtil lookups under the content key with "title"
			// and "id"; the id tag is what onClick reads.
			txtContentItem.setText(JsonUtil.getString(jo, "content", "title"));
			txtContentItem.setTag(Long.valueOf(JsonUtil.getLong(jo, "content", "id")));
			txtContentItem.setOnClickListener(this);
		}

		return view;
	}
	
}
