/*
 * Lists the Spend records of a Topic passed in the Intent under "topic", under a header showing
 * the topic name and subhead. onCreate builds the views and header but loads no rows; onResume
 * reloads the data from SpendDao each time the screen comes back and refreshes the adapter. Each
 * row shows a cover image through the inherited imgParser and an info line: for topic type 2 a
 * recommendation reason taken from the topic's JSON, otherwise review and image counts plus a
 * category string. Touch-scrolling pauses image downloads and reaching idle resumes them.
 */
package cyberia.qm.recom;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.cyberia.recom.data.Spend;
import com.cyberia.recom.data.SpendDao;
import com.cyberia.recom.data.SpendImgDao;
import com.cyberia.recom.data.Topic;
import com.cyberia.recom.util.DensityUtil;
import com.cyberia.recom.util.JsonUtil;
import com.cyberia.recom.util.TextUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class SpendListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private final SpendDao dao = new SpendDao();
    private final SpendImgDao imgDao = new SpendImgDao();
    /**
     * Colors for the two parts of a topic name split at "TOP": index 0 (black) for the text before
     * it, index 1 (red) for "TOP" onward.
     */
    private int[] topicNameColors = new int[2];

    private ListView listView;
    private RecomAdapter adapter;
    private Topic topic;

    private ArrayList<Spend> data;

    private View header;
    private TextView txtHead;
    private TextView txtSubHead;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.main_tab_0);

        topicNameColors[0] = getResources().getColor(R.color.black);
        topicNameColors[1] = getResources().getColor(R.color.red);

        // Row thumbnails are 135dp wide by 110dp high.
        imgParser.setExpectedImgSize(DensityUtil.dip2px(this, 135),
                DensityUtil.dip2px(this, 110));

        topic = (Topic) getIntent().getSerializableExtra("topic");
        if (topic == null) {
            Toast.makeText(getApplicationContext(), "空数据", Toast.LENGTH_LONG)
                    .show();
            finish();
            return;
        }

        setContentView(R.layout.activity_spend_list);

        listView = (ListView) findViewById(R.id.listView);
        // A touch scroll locks downloads and idle releases them. The fling case does nothing, so
        // the lock set by the touch scroll that starts a fling stays on until the list settles,
        // and images are not fetched for rows that fly past.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    if(imgParser != null) {
                        imgParser.notifyDownload();
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    if(imgParser != null) {
                        imgParser.lockDownload();
                    }
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });

        // Records a Baidu Mobile Statistics "list_view" event labelled with the topic name.
        StatService.onEvent(this, "list_view",
                topic.getName());

        header = View.inflate(this, R.layout.recom_list_head, null);
        txtHead = (TextView) header.findViewById(R.id.txtHead);
        txtSubHead = (TextView) header.findViewById(R.id.txtSubHead);

        // Splits at the first "TOP". For "Weekly TOP10", i = 7, giving "Weekly " in black and
        // "TOP10" in red; a name that starts with "TOP" gives an empty first part.
        if (topic.getName().contains("TOP")) {
            int i = topic.getName().indexOf("TOP");
            txtHead.setText(TextUtil.buildSpannableText(topicNameColors,
                    new String[] { topic.getName().substring(0, i),
                            topic.getName().substring(i) }));
        } else {
            txtHead.setText(topic.getName());
        }
        txtSubHead.setText(topic.getSubhead());

        // The header goes in before setAdapter, which older Android versions require. It also
        // takes list position 0, which onItemClick corrects for.
        listView.addHeaderView(header);
        adapter = new RecomAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // adapter is null only when onCreate stopped early. Reloading here instead of in onCreate
        // means changes made on other screens show up on return. Topics of type other than 2 are
        // ordered by attends, while type 2 keeps getSpendByIds order.
        if (topic != null && adapter != null) {
            data = topic.getType() != 2 ? dao
                    .getSpendByIdsOrderByAttends(topic.getSr_ids()) : dao
                    .getSpendByIds(topic.getSr_ids());

            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Removes the header's slot, so a tap on the header becomes -1 and falls outside the range
        // check.
        if (data != null && !data.isEmpty()) {
            // the list has a header view at position 0
            position -= 1;
            if (position >= 0 && position < data.size()) {
                startActivity(new Intent(this, SpendDetailActivity.class)
                        .putExtra("spend", data.get(position)));
            }
        }
    }

    private class RecomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(SpendListActivity.this,
                        R.layout.recom_list_item, null);
            }

            // data is non-null here because getCount returns 0 while it is null.
            Spend bean = data.get(position);

            ImageView imgThumb = (ImageView) convertView
                    .findViewById(R.id.imgThumb);
            // Clears the recycled row's old cover before loading, and tags the view with the URL
            // because loadBitmap takes only the view.
            imgThumb.setImageBitmap(null);
            if (imgParser != null && !TextUtils.isEmpty(bean.getCover_img())) {
                imgThumb.setTag(bean.getCover_img());
                imgParser.loadBitmap(imgThumb);
            }

            View icoLike = convertView.findViewById(R.id.icoLike);
            // The like icon shows only for spends with want_to set and is hidden entirely
            // otherwise.
            icoLike.setVisibility(bean.isWant_to() ? View.VISIBLE : View.GONE);

            TextView txtTitle = (TextView) convertView
                    .findViewById(R.id.txtTitle);
            txtTitle.setText(bean.getName());

            TextView txtSubhead = (TextView) convertView
                    .findViewById(R.id.txtSubhead);
            txtSubhead.setText(bean.getIntro());

            TextView txtInfo = (TextView) convertView
                    .findViewById(R.id.txtInfo);

            // For 12 attends and 5 images, the default branch gives "12点评 5图片" followed by a
            // newline and the category string. Each bind also queries imgDao for the image count.
            switch (topic.getType()) {
            case 2:
                txtInfo.setText(Html.fromHtml(getRecomReason(bean.getId())));
                break;
            default:
                txtInfo.setText((bean.getAttend_num() + "点评 "
                        + imgDao.getSpendImgCnt(bean.getId()) + "图片\n" + dao
                            .getCategoryStr(bean)));
                break;
            }

            return convertView;
        }
    }

    /**
     * Parses the topic's sr_c JSON on every call and asks JsonUtil.getString for the "reason"
     * entry under the key formed from spendId as text. A parse error is printed and "" is
     * returned, so the row's info line is blank rather than failing.
     */
    private String getRecomReason(long spendId) {
        String reason = "";
        try {
            reason = JsonUtil.getString(new JSONObject(topic.getSr_c()), ""
                    + spendId, "reason");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return reason;
    }
}
