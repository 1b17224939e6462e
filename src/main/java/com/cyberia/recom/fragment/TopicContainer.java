/*
 * Builds the topic sections once, in the constructor. For each title in topic_titles it loads the
 * topics of the category at the same index, then adds a section with that title and one thumbnail
 * per topic. Each thumbnail carries its Topic as its tag and shares the caller's click listener,
 * which reads the topic back from the tag. Images load through the shared ImageParser.
 */
package com.cyberia.recom.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberia.recom.data.Topic;
import com.cyberia.recom.data.TopicDao;
import com.cyberia.recom.parser.ImageParser;

import java.util.ArrayList;

import cyberia.qm.recom.R;

/**
 * 选题榜容器
 *
 */
final class TopicContainer {
	private final LinearLayout container;
	private final String[] topic_titles;
	/**
	 * Read in parallel with topic_titles, so it needs at least as many entries.
	 */
	private final int[] topic_categories;
	private final TopicDao topicDao = new TopicDao();
	
	private final View.OnClickListener onTopicItemClick;
	private final ImageParser imgParser;
	
	public TopicContainer(Context context, View layout, ImageParser imgParser, 
			View.OnClickListener onTopicItemClick) {
		container = (LinearLayout) layout;
		topic_titles = context.getResources().getStringArray(R.array.topic_titles);
		topic_categories = context.getResources().getIntArray(R.array.topic_categories);
		this.imgParser = imgParser;
		this.onTopicItemClick = onTopicItemClick;
		initData(LayoutInflater.from(context));
	}
	
	/**
	 * Sections are kept while hidden, so switching back needs no rebuild.
	 */
	public void changeVisibility(boolean visible) {
		container.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	private void initData(LayoutInflater layoutInflater) {
		for (int i = 0; i < topic_titles.length; i++) {
			ArrayList<Topic> data = topicDao.getTopicByCategory(topic_categories[i]);
			// A category with no topics gets no section.
			if (data != null && !data.isEmpty()) {
				View convertView = layoutInflater.inflate(R.layout.main_recom_item, null);
				container.addView(convertView);
				TextView txt = (TextView) convertView.findViewById(R.id.title);
				txt.setText(topic_titles[i]);
				LinearLayout recomThumbnails = (LinearLayout) convertView.findViewById(R.id.recomThumbnails);
				// Clears any children that come with the inflated layout before the thumbnails go
				// in.
				recomThumbnails.removeAllViews();
				for (Topic entity : data) {
					// Null entries are skipped.
					if (entity != null) {
						View thumbnail_item = layoutInflater.inflate(R.layout.main_recom_thumbnail, null);
						thumbnail_item.setTag(entity);
						thumbnail_item.setOnClickListener(onTopicItemClick);
						recomThumbnails.addView(thumbnail_item);
						TextView tv = (TextView) thumbnail_item.findViewById(R.id.title);
						tv.setText(entity.getName());
						ImageView iv = (ImageView) thumbnail_item.findViewById(R.id.thumbnail);
						// Without a cover URL, the thumbnail keeps the layout's own image.
						if (!TextUtils.isEmpty(entity.getCover_img())) {
							iv.setTag(entity.getCover_img());
							imgParser.loadBitmap(iv);
						}
					}
				}
			}
		}
	}

}
