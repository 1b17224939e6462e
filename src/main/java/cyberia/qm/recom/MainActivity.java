/*
 * Holds three fragments inflated from the layout and shows one at a time, chosen by BottomBar
 * tabs: 0 the PerfectDayFragment, 1 the TopicFragment (visible at start), 2 the CouponFragment.
 * Preferences, the asset manager, the database path and the AppMemory destination id and version
 * name are set before setContentView, which is what creates these fragments. The back key asks for
 * confirmation before finishing. StatService pause and resume calls mark each visible period.
 */
package cyberia.qm.recom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.cyberia.recom.AppMemory;
import com.cyberia.recom.data.DbHelper;
import com.cyberia.recom.fragment.CouponFragment;
import com.cyberia.recom.fragment.PerfectDayFragment;
import com.cyberia.recom.fragment.TopicFragment;
import com.cyberia.recom.util.FileUtil;
import com.cyberia.recom.util.PackageUtil;
import com.cyberia.recom.util.PrefUtil;

/**
 * 主页
 */
public final class MainActivity extends FragmentActivity {
	
	private BottomBar bottombar;
	
	private PerfectDayFragment perfectFragment;
	
	private TopicFragment topicFragment;
	private CouponFragment couponFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PrefUtil.init(getApplicationContext());
		FileUtil.getInstance().setAssetManager(getApplicationContext());
        
		//初始化本地数据库路径
		DbHelper.initPath(getPackageName());
        
        //读取当前目的地ID
        if(AppMemory.dest_id<=0){
			// Each value is read only while still unset (dest_id at most 0, versionName null); the
			// destination id comes from the meta-data key CYBERIA_DEST_ID, with 1 passed as the
			// fallback.
			AppMemory.dest_id = PackageUtil.getMetaDataInValue(this, "CYBERIA_DEST_ID", 1);
        }
        if(AppMemory.versionName==null){
        	AppMemory.versionName = PackageUtil.getVersionName(this);
        }
		
		setContentView(R.layout.activity_main);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		perfectFragment = (PerfectDayFragment)fragmentManager.findFragmentById(R.id.perfectFragment);
		topicFragment = (TopicFragment)fragmentManager.findFragmentById(R.id.topicFragment);
		couponFragment = (CouponFragment)fragmentManager.findFragmentById(R.id.couponFragment);
		
		// Only the topic fragment starts visible.
		perfectFragment.getView().setVisibility(View.GONE);
		topicFragment.getView().setVisibility(View.VISIBLE);
		couponFragment.getView().setVisibility(View.GONE);
		
		bottombar = new BottomBar(findViewById(R.id.bottomBar));
		bottombar.setOnTabListener(new BottomBar.OnTabListener() {
			@Override
			public void onFocusChange(int idx) {
				// Everything is hidden first and then the chosen fragment is shown, so exactly one
				// is visible for idx 0 to 2; any other idx leaves all three hidden.
				perfectFragment.getView().setVisibility(View.GONE);
				topicFragment.getView().setVisibility(View.GONE);
				couponFragment.getView().setVisibility(View.GONE);
				switch(idx){
				case 0:
					perfectFragment.getView().setVisibility(View.VISIBLE);
					break;
				case 1://推荐榜单
					topicFragment.getView().setVisibility(View.VISIBLE);
					break;
				case 2:
					couponFragment.getView().setVisibility(View.VISIBLE);
					// Coupons are reloaded on every switch to tab 2, and newer ones are requested
					// only while some network is connected.
					couponFragment.reloadCouponData();
					if(isNetworkEnable()){
						couponFragment.requestLatestCouponData();
					}
					break;
				}
			}
		});
	}
	
	@Override
	public void onPause(){
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Returning to this screen refreshes coupons only when the coupon tab has focus.
		if(bottombar.getCur_focus_idx()==2){
			couponFragment.reloadCouponData();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
    	// A back key-down still reaches super, but the key-up is consumed here. Default back
    	// handling acts on key-up, so it never closes the activity; only the dialog's confirm
    	// button does.
    	if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP){//退出应用
    		new AlertDialog.Builder(this).setCancelable(false).setIcon(R.drawable.logo)
    			.setTitle(R.string.exit_notice)
    			.setNegativeButton(R.string.cancel, null)
    			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
    				@Override
					public void onClick(DialogInterface dialog, int which) {
    					onExit();
    				}
    			}).show();
    	}else{
    		result = super.dispatchKeyEvent(event);
    	}
    	return result;
	}
	
	public boolean isNetworkEnable(){
		// Any network in the CONNECTED state counts; a missing service or info array gives false.
		ConnectivityManager connectivity = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		if(connectivity!=null){
			NetworkInfo [] info = connectivity.getAllNetworkInfo();
			if(info!=null){
				for(int i=0;i<info.length;i++){
					if(info[i].getState()==NetworkInfo.State.CONNECTED){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * True only when the Wi-Fi network info exists and reports connected.
	 */
	public boolean isWifiEnable(){
		ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi!=null?wifi.isConnected():false;
	}
	
    private final void onExit(){
    	finish();
    }
    
}
