/*
 * Fills a given LinearLayout with one inflated row per locally stored topic, once, when the object
 * is built; afterwards only the container's visibility changes. Each row carries its topic as its
 * view tag and shares one click listener, so the listener can read which topic was tapped. Cover
 * images go to the shared ImageParser, which loads them asynchronously using the image view's tag.
 */
package com.cyberia.recom.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberia.recom.data.LocalTopic;
import com.cyberia.recom.data.LocalTopicDao;
import com.cyberia.recom.parser.ImageParser;

import java.util.ArrayList;

import cyberia.qm.recom.R;

final class TopicLocalContainer {
	private final LinearLayout container;
	private final ArrayList<LocalTopic> data;	
	private final OnClickListener onLocalTopicItemClick;
	private final ImageParser imgParser;
	
	public TopicLocalContainer(Context context, View contentLayout, ImageParser imgParser, OnClickListener onLocalTopicItemClick){
		container = (LinearLayout) contentLayout;
		// The topic list is read once here, and rows are never rebuilt afterwards.
		data = new LocalTopicDao().getLocalTopics();
		this.imgParser = imgParser;
		this.onLocalTopicItemClick = onLocalTopicItemClick;
		
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		initData(layoutInflater);
	}	

	public void changeVisibility(boolean visible) {
		container.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	private void initData(LayoutInflater layoutInflater) {
		// With no topics the container stays empty but can still be shown or hidden.
		if(data == null || data.isEmpty()){
			return;
		}
		View convertView;
		ImageView img;
		TextView txtTitle;
		TextView txtRecomBy;
		TextView txtShop;
		for(LocalTopic entity : data){
			convertView = layoutInflater.inflate(R.layout.main_local_item, null);
			convertView.setTag(entity);
			convertView.setOnClickListener(onLocalTopicItemClick);
			container.addView(convertView);
			
			img = (ImageView) convertView.findViewById(R.id.img);
			// loadBitmap reads the path from the image view's tag, so the tag must be set first;
			// an empty path gets an empty tag and no image.
			if(!TextUtils.isEmpty(entity.getFace_img())){
				img.setTag(entity.getFace_img());
				imgParser.loadBitmap(img);
			}else{
				img.setTag("");
				img.setImageBitmap(null);
			}
			
			txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			txtTitle.setText(entity.getTitle());
			
			txtRecomBy = (TextView) convertView.findViewById(R.id.txtRecomBy);
			txtRecomBy.setText("推荐家：" + entity.getName());
			
			txtShop = (TextView) convertView.findViewById(R.id.txtShop);
			txtShop.setText(entity.getIntro());
		}
	}
	
}
