package cyberia.qm.recom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.cyberia.recom.data.DbHelper;
import com.cyberia.recom.util.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送通知被打开：按推送的附加 JSON 打开对应页面
 */
public final class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		// Only a tap on a notification that carries extras opens a page; every other broadcast is
		// ignored.
		if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()) || extra == null) {
			return;
		}
		// The app may not have been started in this process yet: the database path and the image
		// assets are set up as MainActivity does.
		DbHelper.initPath(context.getPackageName());
		FileUtil.getInstance().setAssetManager(context.getApplicationContext());
		try {
			// A null intent means the extra names no page; malformed JSON is only logged.
			Intent target = new JpushIntentFactory().parsePushIntent(new JSONObject(extra), context);
			if (target != null) {
				context.startActivity(target);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
