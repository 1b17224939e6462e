/*
 * Shows a grid of thumbnails for the single Spend passed in the launching Intent under "entity",
 * and opens PicMultiActivity at the tapped index. onCreate checks the extra, sizes the inherited
 * imgParser for 100dp cells, loads the URL list from SpendImgDao, then wires the adapter and click
 * listener. The adapter reads the activity's imgUrls field and hands each cell's ImageView to
 * imgParser, which takes the URL from the view's tag.
 */
package cyberia.qm.recom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyberia.recom.data.Spend;
import com.cyberia.recom.data.SpendImgDao;
import com.cyberia.recom.util.DensityUtil;

import java.util.ArrayList;

public final class SpendImgsActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private ArrayList<String> imgUrls;
    private Spend entity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.spend_imgs);

        // Without the extra there is nothing to show, so the screen closes; the return skips the
        // rest of setup, including setContentView.
        if ((entity = (Spend) getIntent()
                .getSerializableExtra("entity")) == null) {
            Toast.makeText(getApplicationContext(), "活动实体传参错误",
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Set before any loadBitmap call so the loader knows the target size: 100dp by 100dp,
        // matching the grid cells.
        imgParser.setExpectedImgSize(DensityUtil.dip2px(this, 100),
                DensityUtil.dip2px(this, 100));
        setContentView(R.layout.activity_thumbnail_grid);

        // The order of this list fixes grid positions, which onItemClick later passes on as
        // indexes.
        imgUrls = new SpendImgDao().getSpendImgs(entity.getId(), "-195x195");

        GridView gridView = (GridView) findViewById(R.id.gridView);
        gridView.setAdapter(new ThumbnailAdapter());
        gridView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The grid has no header, so position is used directly as "pic_idx". The whole Spend goes
        // along as "spend" rather than the URL list, so the next screen must rebuild its own list.
        startActivity(new Intent(getApplicationContext(), PicMultiActivity.class)
                .putExtra("pic_idx", position).putExtra("spend", entity));
    }

    private class ThumbnailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imgUrls == null ? 0 : imgUrls.size();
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
            // Reuses a recycled cell when the grid offers one and inflates a new one only when
            // needed.
            if (convertView == null) {
                convertView = View.inflate(SpendImgsActivity.this,
                        R.layout.item_thumbnail, null);
            }

            ImageView img = (ImageView) convertView.findViewById(R.id.img);
            // Clears any bitmap left from the cell's earlier position, so a recycled cell does not
            // briefly show the wrong image; an empty URL leaves the cell blank.
            img.setImageBitmap(null);
            if (!TextUtils.isEmpty(imgUrls.get(position))) {
                // loadBitmap receives only the view, so the URL must be in its tag before the
                // call.
                img.setTag(imgUrls.get(position));
                imgParser.loadBitmap(img);
            }

            return convertView;
        }
    }
}
