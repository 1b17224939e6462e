/*
 * Turns a push message JSON into an Intent to start, or null when nothing applies. Types 0 and 1
 * open WebActivity at "url" with the message title. Type 2 looks up the record named by "action"
 * and "action_id" through parseActionIntent. Each returned intent gets FLAG_ACTIVITY_NEW_TASK,
 * which Android requires when an activity is started from a context that is not an activity.
 */
package cyberia.qm.recom;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyberia.recom.data.LocalTopic;
import com.cyberia.recom.data.LocalTopicDao;
import com.cyberia.recom.data.Spend;
import com.cyberia.recom.data.SpendDao;
import com.cyberia.recom.data.Topic;
import com.cyberia.recom.data.TopicDao;

import org.json.JSONObject;

final class JpushIntentFactory {
	
	/**
	 * <pre>
	 * 公告消息格式
	 * {"title","type","url","action","action_id"}
	 * type 0、1：地址栏跳转；2：自定义跳转
	 * action 如：spend/topic/local_topic
	 * </pre>
	 */
	public Intent parsePushIntent(JSONObject json, Context context){
		Intent result = null;
		if(json!=null){
			String title = json.optString("title");
			int type = json.optInt("type");
			String url = json.optString("url");
			String action = json.optString("action");
			long action_id = json.optLong("action_id");
			// optInt gives 0 for a missing type, so such a message is handled as a web link; a
			// type other than 0 to 2 returns null.
			switch(type){
			case 0:
				if(!TextUtils.isEmpty(url)){
					result = new Intent(context, WebActivity.class).putExtra("url", url).putExtra("title", title).putExtra("url_history_stack", false);
					// setFlags replaces any flags already on the intent rather than adding to
					// them.
					result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				break;
			case 1:
				if(!TextUtils.isEmpty(url)){
					result = new Intent(context, WebActivity.class).putExtra("url", url).putExtra("title", title).putExtra("url_history_stack", false);
					result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				break;
			case 2:
				result = parseActionIntent(action_id, action, context);
				if(result!=null){
					result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				break;
			}
		}
		return result;
	}
	
	public Intent parseActionIntent(long action_id, String action, Context context){
		Intent result = null;
		// An id that is not found leaves result null, as an unknown action does.
		if(action_id>0&&!TextUtils.isEmpty(action)){
			// Action names match case-insensitively. A topic opens SpendListActivity with the
			// Topic, and a local topic is found by scanning all LocalTopics, where the first id
			// match wins.
			if(action.equalsIgnoreCase("spend")){
				Spend spend = new SpendDao().getSpendById(action_id);
				if(spend!=null){
					result = new Intent(context, SpendDetailActivity.class).putExtra("spend", spend);
				}
			}else if(action.equalsIgnoreCase("topic")){
				Topic topic = new TopicDao().getTopicById(action_id);
				if(topic!=null){
					result = new Intent(context, SpendListActivity.class).putExtra("topic", topic);
				}
			}else if(action.equalsIgnoreCase("local_topic")){
				for(LocalTopic entity : new LocalTopicDao().getLocalTopics()){
					if(entity.getId()==action_id){
						result = new Intent(context, LocalTopicActivity.class).putExtra("entity", entity);
						break;
					}
				}
			}
		}
		return result;
	}

}
