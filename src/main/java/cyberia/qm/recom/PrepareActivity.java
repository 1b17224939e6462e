/*
 * Launch screen that does one-time setup (preferences, DB path, app metadata, push alias) and
 * shows an auto-advancing pager of slides while a background thread prepares the database. Handler
 * message 9 advances the slide every 8 seconds and wraps around, and a page change by any means
 * restarts that 8-second timer. dataPreparing is shared between the preparation thread and the UI
 * thread. Tapping the enter text opens MainActivity only after it has turned false.
 */
package cyberia.qm.recom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.cyberia.recom.AppMemory;
import com.cyberia.recom.data.DbHelper;
import com.cyberia.recom.util.DensityUtil;
import com.cyberia.recom.util.PackageUtil;
import com.cyberia.recom.util.PrefUtil;
import com.cyberia.recom.widget.PagePoints;

import java.io.IOException;
import java.util.HashMap;

public final class PrepareActivity extends Activity implements View.OnClickListener {
    
	private ViewPager bgPager;
    private PagePoints pagePoints;
    /**
     * Six pages; page 0 shows the prepare_0 layout instead, so bgs[0] is never displayed as an
     * image.
     */
    private final int[] bgs = new int[]{R.drawable.prepare0, R.drawable.prepare1, R.drawable.prepare2, R.drawable.prepare3, R.drawable.prepare4, R.drawable.prepare5};
    /**
     * Written by both the handler and the page listener, both on the main thread.
     */
    private volatile int focusBgIdx;
    private volatile boolean dataPreparing;
    private Thread prepareThread;
    
    
    /**
     * Advances one page and wraps, e.g. from index 5 back to 0; the next advance is scheduled by
     * onPageSelected, which ViewPager calls when setCurrentItem changes the page.
     */
    private Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		focusBgIdx ++;
    		if (focusBgIdx >= bgs.length) {
				focusBgIdx = 0;
			}
    		pagePoints.updateSelectedPageIdx(focusBgIdx);
    		bgPager.setCurrentItem(focusBgIdx);
    	}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //一次性初始化prefUtil
        PrefUtil.init(getApplicationContext());
        DbHelper.initPath(getPackageName());
        // Destination id from manifest metadata, falling back to 1.
        AppMemory.dest_id = PackageUtil.getMetaDataInValue(this, "CYBERIA_DEST_ID", 1);
        // Also serves as the database version recorded after preparation.
        AppMemory.versionName = PackageUtil.getVersionName(PrepareActivity.this);
        
        //设置极光推送
        JPushInterface.setAlias(getApplicationContext(), "hf", null);//设置别名
        JPushInterface.init(this);
        
        setContentView(R.layout.activity_prepare);
        pagePoints = (PagePoints) findViewById(R.id.pagePoints);
        pagePoints.setPointImgRes(R.drawable.point_02, R.drawable.point_01);
        pagePoints.initPageCount(bgs.length, DensityUtil.dip2px(this, 20));
        pagePoints.updateSelectedPageIdx(0);
    	bgPager = (ViewPager) findViewById(R.id.bgPager);
        bgPager.setAdapter(new ImageAdapter());
    	bgPager.setOnPageChangeListener(onPageChangeListener);
    	findViewById(R.id.txtAccess).setOnClickListener(this);
    	// Schedules the first automatic advance for 8 seconds after start.
    	handler.sendEmptyMessageDelayed(9, 8000);
    	
    	prepareThread = new Thread() {
    		@Override
    		public void run() {
    			long start = System.currentTimeMillis();
    			//加载DB
    	    	DbHelper dbHelper = new DbHelper();
    	    	// When the DB already exists but was written by another app version, user
    	    	// modifications are read out first. The DB is then replaced from assets and the
    	    	// modifications re-applied. A failed copy ends preparation here: nothing is
    	    	// imported, no version is recorded and entering stays blocked, so the next start
    	    	// copies again.
    	    	if (!dbHelper.isDbExist()) {
    		    	try {
    					dbHelper.copyFromAssets(getAssets());
    				} catch (IOException e) {
    					e.printStackTrace();
    					return;
    				}
				} else if (!PrefUtil.getString("db_version", "").equals(AppMemory.versionName)) {
					//升级数据库，需要备份修缮数据
					HashMap<String, String> map = dbHelper.getDbModifiMap();
					dbHelper.deleteDb();
					try {
						dbHelper.copyFromAssets(getAssets());
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
					//倒入修缮数据
					dbHelper.importDbModifiMap(map);
				}
    	    	// No version is recorded when versionName is empty, so the version check runs
    	    	// again on the next start.
    	    	if (!TextUtils.isEmpty(AppMemory.versionName)) {
    	    		//更新数据版本
    	    		PrefUtil.putString("db_version", AppMemory.versionName);
    	    	}
    	    	long t = System.currentTimeMillis() - start;
    	    	Log.i("PrepareActivity", "数据初始化结束，耗时： " + t);
    	    	// This is cleared only at the end of run. A failed copy or an unchecked exception
    	    	// inside the thread leaves it true and blocks entering the app.
    	    	dataPreparing = false;
    		}
    	};
    	// Set before the thread starts, so a tap cannot slip in before preparation begins.
    	dataPreparing = true;
    	prepareThread.start();
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
    
	
	@Override
    public void onClick(View v) {
		// Taps made while preparation is still running are ignored rather than queued.
		if (!dataPreparing) {
			//数据启动检查加载完成，才可以进行跳转
			startActivity(new Intent(getApplicationContext(), MainActivity.class));
			// Drops the pending advance so the handler does not drive the pager of a finished
			// activity.
			handler.removeMessages(9);
			finish();
		}
    }
	
	
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        
        @Override
        public void onPageSelected(int index) {
            // Keeps the auto-advance index in step with manual swipes, so the next automatic step
            // continues from the visible page.
            focusBgIdx = index;
    		pagePoints.updateSelectedPageIdx(index);
    		handler.removeMessages(9);
    		handler.sendEmptyMessageDelayed(9, 8000);
        }
        
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
    /**
     * 背景翻页器数据适配器
     *
     */
    private class ImageAdapter extends PagerAdapter {
    	
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return bgs.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	View view;
        	// Page 0 gets the animated layout; every other page is a centre-cropped image.
        	if (position == 0) {
				//第一个页面动画展示
        		view = View.inflate(PrepareActivity.this, R.layout.prepare_0, null);
				container.addView(view);
			} else {
				ImageView imgView = new ImageView(PrepareActivity.this);
				imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imgView.setImageResource(bgs[position]);
				container.addView(imgView);
				view = imgView;
			}
            return view;
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page views themselves serve as the adapter's page keys.
            return view.equals(object);
        }
    }
    
    
}
