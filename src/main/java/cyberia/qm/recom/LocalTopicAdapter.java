/*
 * Feeds the expandable list of LocalTopicActivity. setData walks sr_ids in order and reads each
 * id's flagTxt and reason from sr_c. It loads the Spend through SpendDao and files it under the
 * group whose type equals flagTxt, creating groups in first-seen order. Each group keeps spends
 * and reasons as parallel lists, and getChildView relies on index i of both being the same entry.
 * data is null until setData runs, and getGroupCount treats that as zero groups.
 */
package cyberia.qm.recom;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyberia.recom.data.Spend;
import com.cyberia.recom.data.SpendDao;
import com.cyberia.recom.parser.ImageParser;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * ExpandableListView 适配器
 */
final class LocalTopicAdapter extends BaseExpandableListAdapter {
	
	private final LayoutInflater layoutInflater;
	/**
	 * Replaced as a whole on every setData call.
	 */
	private ArrayList<SpendGroup> data;
	private final ImageParser imgParser;
	private final SpendDao dao = new SpendDao();
	
	/**
	 * One group per distinct flagTxt; type "" is the group for entries with no flag.
	 */
	private class SpendGroup{
		String type;
		ArrayList<Spend> spends = new ArrayList<Spend>();
		ArrayList<String> reasons = new ArrayList<String>();
	}
	
	public LocalTopicAdapter(Context context, ImageParser imgParser) {
		super();
		layoutInflater = LayoutInflater.from(context);
		this.imgParser = imgParser;
	}
	
	/**
	 * <pre>
	 * sr_c: {"123":{"flagTxt":"","reason":"xx"},"124":{"flagTxt":"10元可散","reason":"yy"}}
	 * sr_ids: 123,124,...
	 * 按flagTxt分组
	 * </pre>
	 */
	public void setData(JSONObject sr_c, String [] sr_ids){
		data = new ArrayList<SpendGroup>();
		for(String id : sr_ids){
			// Empty pieces, as in "123,,124", and ids of zero or less are skipped; a piece that is
			// not a decimal number makes Long.parseLong throw NumberFormatException, and setData
			// does not catch it.
			long spend_id = TextUtils.isEmpty(id)?0:Long.parseLong(id);
			if(!TextUtils.isEmpty(id)&&spend_id>0){
				// Ids that have no object in sr_c are skipped.
				JSONObject jo = sr_c.optJSONObject(id);
				if(jo!=null){
					String flagTxt = jo.optString("flagTxt");
					int idx_in_result = -1;
					if(!data.isEmpty()){
						int cnt = data.size();
						for(int i=0;i<cnt;i++){
							SpendGroup item = data.get(i);
							if(item!=null){
								// optString gives "" for a missing flagTxt, so all unflagged
								// entries share one group. Example: ids 123,124,125 with flags "",
								// "A", "" give group "" holding 123 and 125, then group "A"
								// holding 124.
								if(TextUtils.isEmpty(item.type)&&TextUtils.isEmpty(flagTxt)){
									idx_in_result = i;
									break;
								}else if(!TextUtils.isEmpty(item.type)&&item.type.equals(flagTxt)){
									idx_in_result = i;
									break;
								}
							}
						}
					}
					
					// -1 means no group matched, so a new group is appended at the end.
					if(idx_in_result<0||idx_in_result>=data.size()){
						SpendGroup item = new SpendGroup();
						item.type = flagTxt;
						// The DAO result is added as returned. A null keeps its slot, so reasons
						// stay aligned, and getChild then yields null for it, which the click
						// handler and getChildView skip.
						item.spends.add(dao.getSpendById(spend_id));
						item.reasons.add(jo.optString("reason"));
						data.add(item);
					}else{
						SpendGroup item = data.get(idx_in_result);
						item.spends.add(dao.getSpendById(spend_id));
						item.reasons.add(jo.optString("reason"));
					}
				}
			}
		}
	}
	
	@Override
	public Spend getChild(int groupPosition, int childPosition) {
		Spend spend = null;
		// Out-of-range positions give null instead of throwing.
		if(!data.isEmpty()&&groupPosition>=0&&groupPosition<data.size()){
			ArrayList<Spend> spends = data.get(groupPosition).spends;
			if(!spends.isEmpty()&&childPosition>=0&&childPosition<spends.size()){
				spend = spends.get(childPosition);
			}
		}
		return spend;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = layoutInflater.inflate(R.layout.local_topic_spend, null);
		}
		Spend bean = getChild(groupPosition, childPosition);
		if(bean!=null){
			ArrayList<String> reasons = data.get(groupPosition).reasons;
			ImageView img = (ImageView)convertView.findViewById(R.id.img);
			// Clears an image left over from a recycled row before the new cover loads.
			img.setImageBitmap(null);
			if(!TextUtils.isEmpty(bean.getCover_img())){
				img.setTag(bean.getCover_img());
				imgParser.loadBitmap(img);
			}
			View icoLike = convertView.findViewById(R.id.icoLike);
			icoLike.setVisibility(bean.isWant_to()?View.VISIBLE:View.GONE);
			TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
			txtTitle.setText(bean.getName());
			TextView txtIntro = (TextView)convertView.findViewById(R.id.txtIntro);
			txtIntro.setText(bean.getIntro());
			
			TextView txtReason = (TextView)convertView.findViewById(R.id.txtReason);
			// The reason is rendered as HTML; the bounds check guards a reasons list shorter than
			// the spends.
			if(reasons!=null&&childPosition>=0&&childPosition<reasons.size()){
				txtReason.setText(Html.fromHtml(reasons.get(childPosition)));
			}
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<Spend> spends = data.get(groupPosition).spends;
		return spends==null?0:spends.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return data==null?0:data.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = layoutInflater.inflate(R.layout.local_topic_type, null);
		}
		((TextView)convertView).setText(data.get(groupPosition).type);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they do not stay stable when setData regroups the data.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
