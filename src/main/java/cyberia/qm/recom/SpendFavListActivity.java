/*
 * Lists the spends returned by getFavSpends and opens SpendDetailActivity for a tapped row,
 * passing the Spend under "spend". The list is reloaded on every onResume, so changes made on the
 * detail screen, such as the want flag, show when the user returns. Thumbnails load through
 * imgParser from BaseActivity. Its downloads are locked while a finger drags the list and resumed
 * when scrolling goes idle.
 */
package cyberia.qm.recom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyberia.recom.data.Spend;
import com.cyberia.recom.data.SpendDao;
import com.cyberia.recom.data.SpendImgDao;
import com.cyberia.recom.util.DensityUtil;

import java.util.ArrayList;

public final class SpendFavListActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	private final SpendDao dao = new SpendDao();
	private final SpendImgDao imgDao = new SpendImgDao();
	private ListView listView;
	private FavAdapter adapter;
	
	/**
	 * Stays null until the first onResume, and getCount reports 0 until then.
	 */
	private ArrayList<Spend> data;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.my_fav);
		// Set before any row asks for an image, so thumbnails decode at 135dp by 110dp.
		imgParser.setExpectedImgSize(DensityUtil.dip2px(this, 135), DensityUtil.dip2px(this, 110));
		setContentView(R.layout.activity_spend_list);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
				{
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount)
					{
						
					}
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState)
					{
						// A fling is not handled, so a lock set during touch scrolling stays until
						// the idle state arrives.
						switch (scrollState)
						{
							case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
								if(imgParser != null) imgParser.notifyDownload();
					        	break;
					        	case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					        		if(imgParser != null) imgParser.lockDownload();
					        	break;
						}
					}
				});
		
		adapter = new FavAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Replaces the whole list each time, and notifyDataSetChanged redraws the rows from it.
		data = dao.getFavSpends();
		adapter.notifyDataSetChanged();
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if(data != null && !data.isEmpty())
		{
			// Guards against positions outside the current list, which is replaced on every
			// resume.
			if(position >= 0 && position < data.size())
				startActivity(new Intent(this, SpendDetailActivity.class).putExtra("spend", data.get(position)));
		}
	}
	
	
	private class FavAdapter extends BaseAdapter
	{
		@Override
		public int getCount() { return data == null ? 0 : data.size(); }
		@Override
		public Object getItem(int arg0) { return null; }
		@Override
		public long getItemId(int position) { return position; }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView == null) convertView = View.inflate(SpendFavListActivity.this, R.layout.recom_list_item, null);
			Spend bean = data.get(position);
			
			ImageView imgThumb = (ImageView)convertView.findViewById(R.id.imgThumb);
			// Clears a recycled row's old bitmap, so the previous row's image does not show while
			// the new one loads or when the new row has no cover.
			imgThumb.setImageBitmap(null);
			if (imgParser != null && !TextUtils.isEmpty(bean.getCover_img()))
			{
				imgThumb.setTag(bean.getCover_img());
				imgParser.loadBitmap(imgThumb);
			}
			
			View icoLike = convertView.findViewById(R.id.icoLike);
			icoLike.setVisibility(bean.isWant_to() ? View.VISIBLE : View.GONE);
			TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
			txtTitle.setText(bean.getName());
			TextView txtSubhead = (TextView)convertView.findViewById(R.id.txtSubhead);
			txtSubhead .setText(bean.getIntro());
			TextView txtInfo = (TextView)convertView.findViewById(R.id.txtInfo);
			// For example, attend_num 12 and an image count of 5 give "12点评 5图片", a newline, then
			// the category text.
			txtInfo.setText(bean.getAttend_num() + "点评 " + imgDao.getSpendImgCnt(bean.getId()) + "图片\n" + dao.getCategoryStr(bean));
			return convertView;
		}
	}
}
