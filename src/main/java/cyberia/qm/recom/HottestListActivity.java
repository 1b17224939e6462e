/*
 * Lists every Hottest record from HottestDao with an icon and a title whose bracketed part is
 * drawn in red. Tapping a row logs a "hot_click" event with its title. It then opens
 * HottestActivity with the record for type 1, or WebActivity at type_content for type 2, and
 * closes the list. The two text colors are read in onCreate before the adapter is attached,
 * because parserHottestTxt reads them each time a row is drawn.
 */
package cyberia.qm.recom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.cyberia.recom.data.Hottest;
import com.cyberia.recom.data.HottestDao;
import com.cyberia.recom.util.TextUtil;

import java.util.ArrayList;

public final class HottestListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private HottestDao dao = new HottestDao();
	private ArrayList<Hottest> data;
	/**
	 * Read once in onCreate; parserHottestTxt gives black to the text outside the brackets and red
	 * to the text inside.
	 */
	private int txtColorBlack, txtColorRed;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.hottest);
		setContentView(R.layout.activity_list);
		txtColorBlack = getResources().getColor(R.color.black);
		txtColorRed = getResources().getColor(R.color.red);
		// If this is null, the adapter reports zero rows.
		data = dao.getAllHottest();
		ListView listView = (ListView)findViewById(R.id.listView);
		listView.setAdapter(new HottestAdapter());
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Hottest entity = data.get(position);
		if(entity!=null){
			// The event is sent for every non-null row, even one whose type opens nothing.
			StatService.onEvent(this, "hot_click", entity.getTitle());
			if(entity.getType()==1){
				startActivity(new Intent(getApplicationContext(), HottestActivity.class)
					.putExtra("entity", data.get(position)));
			}else if(entity.getType()==2&&!TextUtils.isEmpty(entity.getType_content())){
				startActivity(new Intent(getApplicationContext(), WebActivity.class)
						.putExtra("title", entity.getTitle())
						.putExtra("url_history_stack", false)
						.putExtra("url", entity.getType_content()));
			}
			// This runs for any type, so a row of another type, or type 2 with empty content, just
			// closes the list.
			finish();
		}
	}
	
	/**
	 * One colored piece of a title, turned into parallel arrays for TextUtil.buildSpannableText.
	 */
	private class HottestTxt{
		int color;
		String text = "";
	}
	
	/**
	 * <pre>
	 * 解析如：
	 * 最in话题[<一起看北京>] 萌翻全球
	 * 解析成属性数据
	 * </pre>
	 */
	private ArrayList<HottestTxt> parserHottestTxt(String text){
		ArrayList<HottestTxt> result = new ArrayList<HottestTxt>();
		// Only the first '[' and the first ']' count. Example "AB[CD]EF": idx1=2, idx2=5, giving
		// black "AB", red "CD", black "EF". A leading '[' drops the first piece, a trailing ']'
		// drops the last, and ']' before '[' gives no red piece. An empty result makes the caller
		// show the raw title.
		if(!TextUtils.isEmpty(text)&&text.contains("[")&&text.contains("]")){
			HottestTxt entity0,entity1,entity2;
			int idx1 = text.indexOf("[");
			int idx2 = text.indexOf("]");
			if(idx1>0){
				entity0 = new HottestTxt();
				entity0.color = txtColorBlack;
				entity0.text = text.substring(0, idx1);
				result.add(entity0);
			}
			if(idx1<idx2){
				entity1 = new HottestTxt();
				entity1.color = txtColorRed;
				entity1.text = text.substring(idx1+1, idx2);
				result.add(entity1);
			}
			if(idx2<text.length()-1){
				entity2 = new HottestTxt();
				entity2.color = txtColorBlack;
				entity2.text = text.substring(idx2+1);
				result.add(entity2);
			}
		}
		return result;
	}
	
	private class HottestAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data==null?0:data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(HottestListActivity.this, R.layout.hottest_list_item, null);
			}
			Hottest entity = data.get(position);
			ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
			// Clearing first keeps a recycled row from showing the previous row's icon while a new
			// one loads, or when this entry has none.
			icon.setImageBitmap(null);
			if(!TextUtils.isEmpty(entity.getIcon())){
				icon.setTag(entity.getIcon());
				imgParser.loadBitmap(icon);
			}
			TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
			ArrayList<HottestTxt> list = parserHottestTxt(entity.getTitle());
			// Index i of colors and txts comes from the same piece, so the pieces keep their order
			// in the built text.
			if(!list.isEmpty()){
				int cnt = list.size();
				int [] colors = new int[cnt];
				String [] txts = new String[cnt];
				for(int i=0;i<cnt;i++){
					colors[i] = list.get(i).color;
					txts[i] = list.get(i).text;
				}
				txtTitle.setText(TextUtil.buildSpannableText(colors, txts));
			}else{
				txtTitle.setText(entity.getTitle());
			}
			return convertView;
		}
		
	}
	
}
