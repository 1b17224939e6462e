/*
 * Shows every image of a spend from the intent in a swipeable, zoomable group, starting at an
 * optional index. The SpendImg records are loaded with the "-640x0" suffix, and their paths are
 * handed to ScaleImageViewGroup. setPageDisplay keeps the "n / total" title and the caption in
 * step; it is called once for the start index and again after each flip reported by the group. The
 * activity creates its own ImageParser and calls finish on it in onDestroy. With no entity or no
 * images it shows a toast and closes.
 */
package cyberia.qm.recom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.cyberia.recom.data.Spend;
import com.cyberia.recom.data.SpendImg;
import com.cyberia.recom.data.SpendImgDao;
import com.cyberia.recom.parser.ImageParser;
import com.cyberia.recom.util.DensityUtil;
import com.cyberia.recom.widget.OnScreenFlipListener;
import com.cyberia.recom.widget.ScaleImageViewGroup;

import java.util.ArrayList;

public final class PicMultiActivity extends Activity implements View.OnClickListener {
    
	/**
	 * Intent extra keys: the Spend entity and the zero-based index of the picture to open first.
	 */
	static final String EXTRA_SPEND = "spend";
	static final String EXTRA_PIC_IDX = "pic_idx";
	private ImageParser imgParser = new ImageParser();
	private TextView txtText;
	private TextView txtTitle;
	private ArrayList<SpendImg> data;
	/**
	 * Equals data.size() once images are loaded; used as the total in the title.
	 */
	private int pageCount;
    private ScaleImageViewGroup imgGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		imgParser.setExpectedImgSize(DensityUtil.dip2px(this, 320), DensityUtil.dip2px(this, 320));

        setContentView(R.layout.activity_pic_multi);
        Spend entity = (Spend) getIntent().getSerializableExtra(PicMultiActivity.EXTRA_SPEND);
		if (entity == null) {
			Toast.makeText(getApplicationContext(), "活动实体传参错误", Toast.LENGTH_LONG).show();
			finish();
		} else {
			//读取图片信息
			data = new SpendImgDao().getSpendImgEntities(entity.getId(), "-640x0");
			if (data == null || data.isEmpty()) {
				Toast.makeText(getApplicationContext(), "没有图片数据", Toast.LENGTH_LONG).show();
				finish();
			} else {
				pageCount = data.size();
				// Defaults to the first picture when the extra is absent.
				int pic_idx = getIntent().getIntExtra(PicMultiActivity.EXTRA_PIC_IDX, 0);
				// The index is clamped to the pictures there are, 0 to pageCount - 1.
				pic_idx = Math.max(0, Math.min(pic_idx, pageCount - 1));

				final ArrayList<String> imgUrls = new ArrayList<String>();
				for (SpendImg imgEntity : data) {
					imgUrls.add(imgEntity.getPath());
				}

	            imgGroup = (ScaleImageViewGroup) findViewById(R.id.imgGroup);
	            txtTitle = (TextView) findViewById(R.id.txtTitle);
	            txtText = (TextView) findViewById(R.id.txtText);
				findViewById(R.id.icoBack).setOnClickListener(this);
	            
				// Sets the title and caption for the start index right away; later updates come
				// from onScreenFlipped.
				setPageDisplay(pic_idx);
	            imgGroup.setImgParser(imgParser);
	            imgGroup.setOnScreenFlip(new OnScreenFlipListener() {
					
					@Override
					public void onScreenImageLoad(int index) {
					}
					
					@Override
					public void onScreenFlipped() {
						//设置当前页码和标题文字
						PicMultiActivity.this.setPageDisplay(imgGroup.getCurFileIndex());
					}
					
					@Override
					public void onClick() {
					}
				});
	            // The start index passed here is the same clamped one shown by setPageDisplay, so
	            // the title matches the first image.
	            imgGroup.setImgUrls(imgUrls, pic_idx);
			}
		}
    }
    
    @Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // The parser is created by this activity, so it is finished here when the screen goes
	    // away.
	    imgParser.finish();
	}
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.icoBack:
        	finish();
        	break;
        default:
            break;
        }
    }
    
    /**
     * The index is zero-based but shown one-based, e.g. index 2 of 5 pictures shows "3 / 5"; the
     * caption is set only for an index inside data.
     */
    private void setPageDisplay(int idx) {
    	//设置当前页码和标题文字
    	txtTitle.setText((idx + 1) + " / " + pageCount);
		if (idx >= 0 && idx < data.size()) {
			txtText.setText(data.get(idx).getText());
		}
    }
    
}
