/*
 * Shows one Hottest entry taken from the intent extra "entity". Each non-empty URL in its cimg
 * JSON array becomes an image as wide as the screen, and the images are stacked top to bottom in
 * cimgContainer. With no entity it shows a long toast and finishes. The back icon opens
 * HottestListActivity in place of this screen.
 */
package cyberia.qm.recom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyberia.recom.data.Hottest;
import com.cyberia.recom.util.DensityUtil;
import com.cyberia.recom.widget.SuitHeightImageView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 最in
 */
public final class HottestActivity extends BaseActivity implements View.OnClickListener {

	private Hottest entity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.hottest);
		findViewById(R.id.icoBack).setOnClickListener(this);
		// A missing extra yields null, which takes the toast-and-finish branch and never sets the
		// content view.
		entity = (Hottest)getIntent().getSerializableExtra("entity");
		if(entity==null){
			Toast.makeText(getApplicationContext(), "空数据", Toast.LENGTH_LONG).show();
			finish();
		}else{
			//重置容器宽度为屏幕的宽度
			imgParser.setExpectedImgSize(DensityUtil.dip2px(this, 320), 0);
			// The width comes from the default display's pixel metrics, so each image spans the
			// screen while its height wraps its content; every added image shares this one params
			// object.
			WindowManager wMgr = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wMgr.getDefaultDisplay().getMetrics(dm);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			setContentView(R.layout.activity_hottest_content);
			LinearLayout cimgContainer = (LinearLayout)findViewById(R.id.cimgContainer);
			cimgContainer.setOrientation(LinearLayout.VERTICAL);
			if(!TextUtils.isEmpty(entity.getCimg())){
				try{
					JSONArray cimg = new JSONArray(entity.getCimg());
					if(cimg!=null&&cimg.length()>0){
						// Blank entries are skipped, so the container holds one view per non-empty
						// URL in array order; a malformed array is only logged by the catch below,
						// leaving the container empty.
						for(int i=0;i<cimg.length();i++){
							String url = cimg.optString(i);
							if(!TextUtils.isEmpty(url)){
								SuitHeightImageView imgView = new SuitHeightImageView(this);
								imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								imgView.setTopMargin(0);
								cimgContainer.addView(imgView, params);
								// The URL is set as the view's tag before loadBitmap is called on
								// that view.
								imgView.setTag(url);
								imgParser.loadBitmap(imgView);
							}
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Back reopens the list with a reversed slide animation and finishes this screen, so it
		// does not stay beneath the list.
		startActivity(new Intent(getApplicationContext(), HottestListActivity.class));
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		finish();
	}

}
