/*
 * Shows one image from a URL extra in a zoomable view, with a loading placeholder until the bitmap
 * arrives. ContentImgLoadTask fetches the bitmap off the main thread through FileUtil, using an
 * MD5-derived cache file name and widthLimit, and sets it on the view when it is not null. An
 * empty URL shows a toast and closes the screen.
 */
package cyberia.qm.recom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.cyberia.recom.util.DensityUtil;
import com.cyberia.recom.util.FileUtil;
import com.cyberia.recom.util.MD5;
import com.cyberia.recom.widget.ScaleImageView;

public final class PicSingleActivity extends Activity implements View.OnClickListener {
    
	static final String EXTRA_URL = "url";
    private ScaleImageView imgView;
	/**
	 * The 1200 default is replaced by 600 dip in pixels before the task starts, e.g. 1200 px at
	 * density 2.
	 */
	private int widthLimit = 1200;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_single);

		String img_url = getIntent().getStringExtra(PicSingleActivity.EXTRA_URL);
		if (TextUtils.isEmpty(img_url)) {
			Toast.makeText(getApplicationContext(), "图片url为空", Toast.LENGTH_LONG).show();
			finish();
		} else {
			findViewById(R.id.icoBack).setOnClickListener(this);
	        imgView = (ScaleImageView) findViewById(R.id.imgView);
	        imgView.setDefaultImage(R.drawable.loading_01);
	    	// Set before execute so the background task reads the converted limit.
	    	widthLimit = DensityUtil.dip2px(this, 600);
	    	new ContentImgLoadTask().execute(new String[]{img_url});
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
     * 内容里的图片加载任务
     */
    private class ContentImgLoadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
        	String url = params[0];
        	// Runs on a background thread; the URL's MD5 file name serves as the cache key and
        	// widthLimit caps the decoded width.
        	return FileUtil.getInstance().loadImg(MD5.getImgMd5FileName(url), url, widthLimit);
        }
        
        @Override
        protected void onPostExecute(Bitmap result) {
        	// A null result leaves the loading placeholder in place.
        	if (result != null) {
        		imgView.setImageBitmap(result);
        	}
        }
    }
    
    
}
