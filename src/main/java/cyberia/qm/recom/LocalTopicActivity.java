/*
 * Shows a LocalTopic through its linked Topic, which is loaded by topic_id. A header with a
 * person's photo, name, intro and detail is built from the Topic's localData JSON. The spends
 * listed in sr_ids are grouped by LocalTopicAdapter. The grouping is rebuilt in onResume, so each
 * return to this screen reloads the rows from the DAO. Groups stay expanded because they are
 * expanded after every load and group clicks are consumed.
 */
package cyberia.qm.recom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberia.recom.data.LocalTopic;
import com.cyberia.recom.data.Spend;
import com.cyberia.recom.data.Topic;
import com.cyberia.recom.data.TopicDao;
import com.cyberia.recom.util.DensityUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当地人的推荐
 */
public final class LocalTopicActivity extends BaseActivity 
	implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

	private ExpandableListView expandableListView;
	private LocalTopicAdapter adapter;
	private Topic topic;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.main_tab_1);
		// The image size is set to 160dp by 160dp before any image is loaded.
		imgParser.setExpectedImgSize(DensityUtil.dip2px(this, 160), DensityUtil.dip2px(this, 160));
		LocalTopic entity = (LocalTopic)getIntent().getSerializableExtra("entity");
		if(entity==null){
			Toast.makeText(getApplicationContext(), "空数据", Toast.LENGTH_LONG).show();
			finish();
		}else{
			// All content comes from this Topic, so a missing one ends the screen with a toast.
			topic = new TopicDao().getTopicById(entity.getTopic_id());
			if(topic==null){
				Toast.makeText(getApplicationContext(), "没有找到关联的推荐榜单", Toast.LENGTH_LONG).show();
				finish();
			}else{
				setContentView(R.layout.activity_local_topic);
				expandableListView = (ExpandableListView)findViewById(R.id.expandableListView);
				expandableListView.setOnGroupClickListener(this);
				expandableListView.setOnChildClickListener(this);
				adapter = new LocalTopicAdapter(this, imgParser);
				try{
					// The header is added before setAdapter, because older Android versions don't
					// allow addHeaderView after it. Malformed localData is only logged and leaves
					// no header.
					setTopicPersonData(new JSONObject(topic.getLocalData()));
				}catch(JSONException e){
					e.printStackTrace();
				}
				expandableListView.setAdapter(adapter);
				// The adapter has no data yet, so getGroupCount is 0 and this loop does nothing;
				// the expansion that takes effect is the one in onResume.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					expandableListView.expandGroup(i);
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try{
			String ids = topic.getSr_ids();
			// sr_ids is split on commas and regrouped on each resume; bad sr_c JSON is logged and
			// leaves the previous groups shown.
			JSONObject sr_c = new JSONObject(topic.getSr_c());
			if(!TextUtils.isEmpty(ids)&&sr_c!=null){
				adapter.setData(sr_c, ids.split(","));
				adapter.notifyDataSetChanged();
				// notifyDataSetChanged does not expand the new groups, so each one is expanded
				// again here.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					expandableListView.expandGroup(i);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, 
			int groupPosition, int childPosition, long id) {
		boolean result = false;
		// getChild returns null for out-of-range positions, and such clicks are left unconsumed.
		Spend entity = adapter.getChild(groupPosition, childPosition);
		if(entity!=null){
			startActivity(new Intent(getApplicationContext(), SpendDetailActivity.class)
				.putExtra("spend", entity));
			result = true;
		}
		return result;
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Consuming every group click keeps the groups from collapsing.
		return true;
	}
	
	/**
	 * <pre>
	 * 当地人
	 * </pre>
	 */
	private void setTopicPersonData(JSONObject jo){
		View panel_person = View.inflate(this, R.layout.local_topic_person, null);
		expandableListView.addHeaderView(panel_person);
		String local_face_img = jo.optString("local_face_img");
		ImageView img = (ImageView)panel_person.findViewById(R.id.img);
		if(!TextUtils.isEmpty(local_face_img)){
			// The suffix "-240x320" is appended to the photo address before it is loaded.
			img.setTag(local_face_img+"-240x320");
			imgParser.loadBitmap(img);
		}
		TextView txtName = (TextView)panel_person.findViewById(R.id.txtName);
		txtName.setText(jo.optString("name"));
		TextView txtIntro = (TextView)panel_person.findViewById(R.id.txtIntro);
		txtIntro.setText(jo.optString("intro"));
		TextView txtInfo = (TextView)panel_person.findViewById(R.id.txtInfo);
		txtInfo.setText(jo.optString("topicDetail"));
	}

}
