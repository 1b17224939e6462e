/*
 * Shows one Spend, passed in the launching Intent under "spend", as a detail screen that stacks a
 * photo pager head, contact and tips rows, thumbnails, and optional recommendation and interview
 * panels into one vertical container. onCreate must read the entity before any panel is built,
 * because every builder and click branch reads it. A missing entity shows a toast and finishes
 * without setting any layout. Images load through two ImageParser instances, and both are finished
 * in onDestroy. All clickable views route to the single onClick, which tells them apart by id and
 * reads per-view data from view tags.
 */
package cyberia.qm.recom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.cyberia.recom.data.InterviewBase;
import com.cyberia.recom.data.InterviewDao;
import com.cyberia.recom.data.InterviewDetail;
import com.cyberia.recom.data.Spend;
import com.cyberia.recom.data.SpendDao;
import com.cyberia.recom.data.SpendImgDao;
import com.cyberia.recom.parser.ImageParser;
import com.cyberia.recom.util.DensityUtil;
import com.cyberia.recom.util.JsonUtil;
import com.cyberia.recom.util.TextUtil;
import com.cyberia.recom.widget.ImagePager;
import com.cyberia.recom.widget.PagePoints;
import com.cyberia.recom.widget.SuitHeightImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SpendDetailActivity extends Activity implements View.OnClickListener
{
	private static final String TAG = "HF";
	/**
	 * Serves every image outside the head pager: thumbnails, faces and recommendation pictures.
	 */
	private final ImageParser imgParser = new ImageParser();
	/**
	 * Kept separate so the pager can be given its own 320dp expected size without affecting the
	 * other images.
	 */
	private final ImageParser headImgParser = new ImageParser();
	private final SpendDao dao = new SpendDao();
	private final SpendImgDao spendImgDao = new SpendImgDao();
	/**
	 * Set once in onCreate. Every panel builder and click branch dereferences it, so they only run
	 * on the non-null branch.
	 */
	private Spend entity;
	private ImageView icoWant;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		entity = (Spend) getIntent().getSerializableExtra("spend");
		// On a null entity no layout is set, so icoWant stays null and no panel is built.
		if(entity == null)
		{
			Toast.makeText(getApplicationContext(), "活动实体传参错误", Toast.LENGTH_LONG).show();
			finish();
		}
		else
		{
			StatService.onEvent(this, "detail_view", entity.getName());
			setContentView(R.layout.activity_spend_detail);
			findViewById(R.id.icoBack).setOnClickListener(this);
			icoWant = (ImageView) findViewById(R.id.icoWant);
			icoWant.setOnClickListener(this);
			// Must follow the icoWant lookup, since updateLikeStateDisplay dereferences that
			// field.
			updateLikeStateDisplay();
			LinearLayout detailContainer = (LinearLayout) findViewById(R.id.detailContainer);
			detailContainer.addView(initHeadView());
			detailContainer.addView(initBriefView());
			detailContainer.addView(initMorePicView());
			// The zy, nf and interview builders return null when there is nothing to show, so each
			// is added only if non-null. The order of addView calls sets the top-to-bottom order
			// on screen.
			View zyrecom = initZyRecomView();
			if(zyrecom != null) detailContainer.addView(zyrecom);
			View nfrecom = initNfRecomView();
			if(nfrecom != null) detailContainer.addView(nfrecom);
			View interviewPanel = initInterviewInfo();
			if(interviewPanel != null) detailContainer.addView(interviewPanel);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		headImgParser.finish();
		imgParser.finish();
	}
	
	@Override
	public void onClick(View v)
	{
		Uri uri = null;
		Intent it = null;
		switch (v.getId())
		{
		case R.id.icoBack:
			finish();
			break;
		case R.id.icoWant:
			// Flips the want flag; it is saved before the icon is redrawn, so the stored value and
			// the icon match.
			entity.setWant_to(!entity.isWant_to());
			dao.updateEntity(entity);
			updateLikeStateDisplay();
			break;
		case R.id.linePhone:
			// initBriefView sets this tag and the listener together, only when the phone string is
			// non-empty. ACTION_DIAL opens the dialer with the number filled in rather than
			// placing the call.
			String telStr = (String) v.getTag();
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + telStr));
			startActivity(intent);
			break;
		case R.id.lineAddr:
			// A zero latitude or longitude is taken as missing coordinates. For example, lat 18.79
			// with lng 0 shows the toast instead of opening the map.
			if (entity.getLat() != 0 && entity.getLng() != 0) 
			{
				// The query holds "lat,lng" followed by the spend's name in parentheses as the pin
				// label.
				uri = Uri.parse("http://maps.google.com/maps?hl=zh&mrt=loc&q=" + entity.getLat() + "," + entity.getLng() + "(" + entity.getName() + ")");
				it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			} 
			else Toast.makeText(getApplicationContext(), "经纬度坐标无效", Toast.LENGTH_LONG).show();
			break;
		case R.id.btnTip1:
			String tips = (String) v.getTag();
			startActivity(new Intent(getApplicationContext(), SpendTextActivity.class)
					.putExtra("content", tips)
					.putExtra("title", "找路贴士")
					);
			break;
		case R.id.btnTip2:
			// The tag is the menu image path with "-1200x0" appended by initBriefView.
			String menu_img = (String) v.getTag();
			startActivity(new Intent(getApplicationContext(), PicSingleActivity.class).putExtra("url", menu_img));
			break;
		case R.id.txtBrief:
			startActivity(new Intent(getApplicationContext(), SpendTextActivity.class)
					.putExtra("content", entity.getText())
					.putExtra("title", getString(R.string.brief))
					);
			break;
		case R.id.thumbLayout:
			startActivity(new Intent(getApplicationContext(), SpendImgsActivity.class).putExtra("entity", entity));
			break;
		}
	}

	/**
	 * Builds the head panel. The pager gets the image list with the "-640x0" suffix, and
	 * PagePoints gets one dot per list entry, 10dp apart, with dot 0 selected to match the pager's
	 * first page. onPicDisplay keeps the selected dot in step as pages change, and a tap on any
	 * picture opens the full image list for this entity.
	 */
	private View initHeadView()
	{
		View v = View.inflate(this, R.layout.recom_detail_head, null);
		final ArrayList<String> imgUrls = spendImgDao.getTopFiveSpendImgs(entity.getId(), "-640x0");
		final PagePoints pagePoints = (PagePoints) v.findViewById(R.id.pagePoints);
		pagePoints.setPointImgRes(R.drawable.point_04, R.drawable.point_03);
		pagePoints.initPageCount(imgUrls.size(), DensityUtil.dip2px(this, 10));
		pagePoints.updateSelectedPageIdx(0);
		final ImagePager imgPager = (ImagePager) v.findViewById(R.id.imgPager);
		imgPager.setOnPicSelected(new ImagePager.OnPicSelected() 
		{
			@Override//图片的点击
			public void onPicClick(int index)
			{
				startActivity(new Intent(getApplicationContext(), SpendImgsActivity.class).putExtra("entity", entity));
			}
			
			@Override//图片的刷新
			public void onPicDisplay(int idx)
			{
				pagePoints.updateSelectedPageIdx(idx);
			}
		});
		// Set before the parser is handed to the pager, so pager images load at 320dp by 320dp.
		headImgParser.setExpectedImgSize(DensityUtil.dip2px(this, 320), DensityUtil.dip2px(this, 320));
		imgPager.setImageParser(headImgParser);
		imgPager.setImgsUrl(imgUrls);
		TextView txtImgsCnt = (TextView) v.findViewById(R.id.txtImgsCnt);
		// Uses the total image count from the DAO, not the size of the pager's list.
		txtImgsCnt.setText(spendImgDao.getSpendImgCnt(entity.getId()) + "张图片");
		TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
		txtTitle.setText(entity.getName());
		TextView txtIntro = (TextView) v.findViewById(R.id.txtIntro);
		txtIntro.setText(dao.getCategoryStr(entity) + "●" + entity.getIntro());
		ImageView icoCategory = (ImageView) v.findViewById(R.id.icoCategory);
		// Only listed categories change the icon. Category 1 gets a tag only when food_type is 9,
		// categories 5 and 6 choose between two tags by subtype, and any other value keeps the
		// layout's default image.
		switch (entity.getCategory())
		{
		case 1:
			if(entity.getFood_type() == 9) icoCategory.setImageResource(R.drawable.tag_food_9);
			break;
		case 2:
			icoCategory.setImageResource(R.drawable.tag_category_2);
			break;
		case 3:
			icoCategory.setImageResource(R.drawable.tag_category_3);
			break;
		case 4:
			icoCategory.setImageResource(R.drawable.tag_category_4);
			break;
		case 5:
			if(entity.getShopping_type() == 2) icoCategory.setImageResource(R.drawable.tag_shop_2);
			else icoCategory.setImageResource(R.drawable.tag_shop_1);
			break;
		case 6:
			if(entity.getService_type() == 1) icoCategory.setImageResource(R.drawable.tag_service_1);
			else icoCategory.setImageResource(R.drawable.tag_service_2);
			break;
		}
		TextView txtBrief = (TextView) v.findViewById(R.id.txtBrief);
		txtBrief.setText(entity.getText());
		txtBrief.setOnClickListener(this);
		return v;
	}

	/**
	 * A true want_to flag shows ico_want and a false one shows ico_want_2.
	 */
	private void updateLikeStateDisplay()
	{
		icoWant.setImageResource(entity.isWant_to() ? R.drawable.ico_want : R.drawable.ico_want_2);
	}

	/**
	 * Builds the info panel from entity.getJson_data(). If the JSON fails to parse, the phone and
	 * address rows keep their layout defaults with no listeners, and hasMenu stays false.
	 */
	private View initBriefView()
	{
		View v = View.inflate(this, R.layout.recom_detail_brief, null);
		TextView txtBase1 = (TextView) v.findViewById(R.id.txtBase1);
		TextView txtBase2 = (TextView) v.findViewById(R.id.txtBase2);
		TextView txtBase3 = (TextView) v.findViewById(R.id.txtBase3);
		txtBase1.setText(dao.getSpendConfigStr("local",entity.getAt_local()));
		View linePhone = v.findViewById(R.id.linePhone);
		View lineAddr = v.findViewById(R.id.lineAddr);
		try
		{
			JSONObject json_data = new JSONObject(entity.getJson_data());
			String tel = json_data.optString("tel");
			if(!TextUtils.isEmpty(tel))
			{
				txtBase2.setText(tel);
				linePhone.setTag(tel);
				linePhone.setOnClickListener(this);
			}
			else
			{
				linePhone.setVisibility(View.GONE);
				// Each row's divider is hidden together with its row, so no stray separator
				// remains.
				v.findViewById(R.id.divider1).setVisibility(View.GONE);
			}
			String addr = json_data.optString("addr");
			if(!TextUtils.isEmpty(addr))
			{
				txtBase3.setText(addr);
				lineAddr.setTag(addr);
				lineAddr.setOnClickListener(this);
			}
			else
			{
				lineAddr.setVisibility(View.GONE);
				v.findViewById(R.id.divider2).setVisibility(View.GONE);
			}
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		// The tips button depends on the tips text. The menu button needs a menu status that is
		// non-empty and is not the literal text "null".
		boolean hasTips = !TextUtils.isEmpty(entity.getTips());
		boolean hasMenu = false;
		String status1 = "";
		String menu_img = "";
		try
		{
			JSONObject json_data = new JSONObject(entity.getJson_data());
			status1 = JsonUtil.getString(json_data, "menu", "status");
			hasMenu =  !(TextUtils.isEmpty(status1) || status1.equalsIgnoreCase("null"));
			menu_img = JsonUtil.getString(json_data, "menu", "img");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// When neither button applies, the whole tip area is hidden. Otherwise both buttons get a
		// tag and listener, even the one set to GONE.
		if(hasTips || hasMenu)
		{
			Button btnTip1 = (Button) v.findViewById(R.id.btnTip1);
			btnTip1.setVisibility(hasTips ? View.VISIBLE : View.GONE);
			btnTip1.setTag(entity.getTips());
			btnTip1.setOnClickListener(this);
			Button btnTip2 = (Button) v.findViewById(R.id.btnTip2);
			btnTip2.setVisibility(hasMenu ? View.VISIBLE : View.GONE);
			// For example, a menu img of "m/1.jpg" gives the tag "m/1.jpg-1200x0", which
			// PicSingleActivity receives as its "url".
			btnTip2.setTag(menu_img + "-1200x0");
			btnTip2.setOnClickListener(this);
		}
		else v.findViewById(R.id.tipLayout).setVisibility(View.GONE);
		return v;
	}

	/**
	 * Fills up to four thumbnails from the "-195x195" image list, skipping index 0. Entries 1 to 4
	 * go to thumb1 to thumb4. For example, 3 urls fill thumb1 and thumb2 and leave thumb3 and
	 * thumb4 unloaded. Each view's url is put in its tag before loadBitmap is called on it.
	 */
	private View initMorePicView()
	{
		View v = View.inflate(this, R.layout.recom_detail_morepic, null);
		ArrayList<String> imgUrls = spendImgDao.getTopFiveSpendImgs(entity.getId(), "-195x195");
		if(imgUrls.size() >= 2)
		{
			ImageView thumb1 = (ImageView) v.findViewById(R.id.thumb1);
			thumb1.setTag(imgUrls.get(1));
			imgParser.loadBitmap(thumb1);
		}
		if(imgUrls.size() >= 3)
		{
			ImageView thumb2 = (ImageView) v.findViewById(R.id.thumb2);
			thumb2.setTag(imgUrls.get(2));
			imgParser.loadBitmap(thumb2);
		}
		if(imgUrls.size() >= 4)
		{
			ImageView thumb3 = (ImageView) v.findViewById(R.id.thumb3);
			thumb3.setTag(imgUrls.get(3));
			imgParser.loadBitmap(thumb3);
		}
		if(imgUrls.size() >= 5)
		{
			ImageView thumb4 = (ImageView) v.findViewById(R.id.thumb4);
			thumb4.setTag(imgUrls.get(4));
			imgParser.loadBitmap(thumb4);
		}
		v.findViewById(R.id.thumbLayout).setOnClickListener(this);
		return v;
	}

	/**
	 * Returns null when the interview data is null or empty. Each entry is a map whose "base" and
	 * "detail" values may be absent independently; each present value fills its part of the row.
	 */
	private View initInterviewInfo()
	{
		ArrayList<HashMap<String, Object>> data = new InterviewDao().getInterviewData(entity.getId());
		View v = null;
		if(data != null && !data.isEmpty())
		{
			v = View.inflate(this, R.layout.recom_detail_interview, null);
			TextView txtCntRecom = (TextView) v.findViewById(R.id.txtCntRecom);
			txtCntRecom .setText(entity.getHelpful_num() + "");
			// The colors array and the values array are passed in parallel: the name and origin
			// text gets gray_light, and the trailing text gets yellow.
			int[] colors = new int[] { getResources().getColor(R.color.gray_light), getResources().getColor(R.color.yellow) };
			LinearLayout interviewContainer = (LinearLayout) v.findViewById(R.id.interviewContainer);
			int i = 0;
			for (HashMap<String, Object> item : data)
			{
				View item_view = View.inflate(this, R.layout.recom_interview_item, null);
				// i counts rows already added, so only the last row hides its divider. With 3
				// items, i is 2 on the last row and 2 >= 2 holds.
				if (i >= data.size() - 1) item_view.findViewById(R.id.divider).setVisibility(View.GONE);
				interviewContainer.addView(item_view);
				i++;
				InterviewBase base = (InterviewBase) item.get("base");
				if(base != null)
				{
					String[] values = new String[] { base.getName() + "\r\n来自" + base.getFrom() + " 在", "清迈采访" };
					TextView txtName = (TextView) item_view.findViewById(R.id.txtName);
					txtName.setText(TextUtil.buildSpannableText(colors, values));
					
					if (!TextUtils.isEmpty(base.getFace_img())) 
					{
						ImageView imgFace = (ImageView) item_view.findViewById(R.id.imgFace);
						imgFace.setTag(base.getFace_img());
						imgParser.loadBitmap(imgFace);
					}
				}
				InterviewDetail detail = (InterviewDetail) item.get("detail");
				if(detail != null)
				{
					TextView txtContent = (TextView) item_view.findViewById(R.id.txtContent);
					txtContent.setText(detail.getText());
				}
			}
		}
		return v;
	}

	/**
	 * Returns null when zy_recom_status is 0. If the JSON fails to parse, the inflated panel is
	 * still returned with its layout defaults. The face image url gets the "-0x100" suffix.
	 */
	private View initZyRecomView()
	{
		View v = null;
		if(entity.getZy_recom_status() != 0)
		{
			v = View.inflate(this, R.layout.recom_detail_zy, null);
			JSONObject zy_recom_data = null;
			try
			{
				zy_recom_data = new JSONObject(entity.getZy_recom_data());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			if(zy_recom_data != null)
			{
				TextView txtName = (TextView) v.findViewById(R.id.txtName);
				txtName.setText(zy_recom_data.optString("name") + "\r\n" + zy_recom_data.optString("intro"));
				ImageView imgFace = (ImageView) v.findViewById(R.id.imgFace);
				if (!TextUtils.isEmpty(zy_recom_data.optString("face_img"))) 
				{
					imgFace.setTag(zy_recom_data.optString("face_img") + "-0x100");
					imgParser.loadBitmap(imgFace);
				}
				TextView txtContent = (TextView) v.findViewById(R.id.txtContent);
				txtContent.setText(zy_recom_data.optString("text"));
				initRecomItems((LinearLayout)v.findViewById(R.id.zyRecomContainer), zy_recom_data.optJSONArray("items"));
			}
		}
		return v;
	}

	/**
	 * Returns null when nf_recom_status is 0. A parse failure is logged, and the panel is returned
	 * with whatever was filled in before the exception.
	 */
	private View initNfRecomView()
	{
		View v = null;
		if(entity.getNf_recom_status() != 0)
		{
			v = View.inflate(this, R.layout.recom_detail_nf, null);
			try
			{
				JSONObject nf_recom_data = new JSONObject(entity.getNf_recom_data());
				TextView txtContent = (TextView) v.findViewById(R.id.txtContent);
				txtContent.setText(nf_recom_data.optString("text"));
				initRecomItems((LinearLayout)v.findViewById(R.id.nfRecomContainer), nf_recom_data.optJSONArray("items"));
			}
			catch (JSONException e)
			{
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
			}
		}
		return v;
	}

	/**
	 * Adds one row per JSON item, using its "title" and "pic_id". The pic_id is resolved to a
	 * "-640x0" url through the image DAO, and an empty url hides that row's image. A null or empty
	 * array adds nothing.
	 */
	private void initRecomItems(LinearLayout recomContainer, JSONArray items)
	{
		recomContainer.setOrientation(LinearLayout.VERTICAL);
		if(items != null && items.length() > 0)
		{
			View item_view;
			TextView txtTitle;
			SuitHeightImageView img;
			for (int i = 0; i < items.length(); i++) 
			{
				item_view = View.inflate(this, R.layout.recom_detail_item, null);
				// The row is attached before it is filled, so a row whose image is hidden still
				// shows its title.
				recomContainer.addView(item_view);
				txtTitle = (TextView) item_view.findViewById(R.id.txtTitle);
				txtTitle.setText(JsonUtil.getString(items, i, "title"));
				String url = spendImgDao.getSpendImg(JsonUtil.getLong(items, i, "pic_id"), "-640x0");
				img = (SuitHeightImageView) item_view.findViewById(R.id.img);
				if (!TextUtils.isEmpty(url)) 
				{
					img.setTag(url);
					imgParser.loadBitmap(img);
				}
				else img.setVisibility(View.GONE);
			}
		}
	}
}
