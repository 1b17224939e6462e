/*
 * Main recommendation screen: a flipping hottest bar on top, two tabs that switch between the
 * topic sections and the local topic sections, and an icon that opens the slide-out navigation
 * panel. The bar and both containers share one ImageParser, sized for 150 dp images and finished
 * in onDestroy after the bar's timer is stopped. Manifest flags read through PackageUtil can hide
 * the more-apps icon and the tab row. Item clicks open list screens carrying the tapped entity.
 */
package com.cyberia.recom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.cyberia.recom.data.Hottest;
import com.cyberia.recom.data.LocalTopic;
import com.cyberia.recom.data.Topic;
import com.cyberia.recom.parser.ImageParser;
import com.cyberia.recom.util.DensityUtil;
import com.cyberia.recom.util.PackageUtil;

import cyberia.qm.recom.HottestActivity;
import cyberia.qm.recom.HottestListActivity;
import cyberia.qm.recom.LocalTopicActivity;
import cyberia.qm.recom.MainActivity;
import cyberia.qm.recom.R;
import cyberia.qm.recom.SpendListActivity;
import cyberia.qm.recom.WebActivity;

/**
 * 选题推荐切入
 *
 */
public final class TopicFragment extends Fragment implements View.OnClickListener {
	private HottestBar hottestBar;
	private TextView mainTab0, mainTab1;
	private int mainTabColor, mainTabColorFocus;
	private SlideNavPanel navPanel;
	private TopicContainer topicContainer;
	private TopicLocalContainer topicLocalContainer;
	
	private final ImageParser imgParser;
	/**
	 * Thumbnails from TopicContainer carry a Topic as their tag.
	 */
	private View.OnClickListener onTopicItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Topic entity = (Topic) v.getTag();
			startActivity(new Intent(
					getActivity(), SpendListActivity.class)
					.putExtra("topic", entity));
		}
	};
	/**
	 * Local thumbnails carry a LocalTopic as their tag.
	 */
	private View.OnClickListener onLocalTopicItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LocalTopic entity = (LocalTopic) v.getTag();
			startActivity(new Intent(
					getActivity(), LocalTopicActivity.class)
					.putExtra("entity", entity));
		}
	};
	
	public TopicFragment() {
		imgParser = new ImageParser();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any view is made, so every load through the shared parser uses this size.
		imgParser.setExpectedImgSize(DensityUtil.dip2px(getActivity(), 150), 
				DensityUtil.dip2px(getActivity(), 150));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_topic, container, false);
		if (PackageUtil.getMetaDataBoolValue(
				getActivity(), "CYBERIA_MORE_APP", true)) {
			contentView.findViewById(R.id.icoMoreApp).setOnClickListener(this);
		} else {
			contentView.findViewById(R.id.icoMoreApp).setVisibility(View.GONE);
		}
		navPanel = new SlideNavPanel(getActivity(), contentView.findViewById(R.id.layoutFlip));
		
		mainTabColor = getResources().getColor(R.color.gray_deep);
		mainTabColorFocus = getResources().getColor(R.color.purple);
		mainTab0 = (TextView) contentView.findViewById(R.id.mainTab0);
		mainTab1 = (TextView) contentView.findViewById(R.id.mainTab1);
		{
			View layout = contentView.findViewById(R.id.hottestBar);
			layout.setOnClickListener(this);
			// A view made again replaces the bar, so the old bar's timer is stopped first.
			if (hottestBar != null) {
				hottestBar.cancelTimingFlip();
			}
			hottestBar = new HottestBar(getActivity(), layout, imgParser);
			MainActivity main = (MainActivity) getActivity();
			// Online, the bar flips only after the refresh ends, since the task starts the timer.
			// Offline, it flips the stored entries at once.
			if (main.isNetworkEnable()) {
				hottestBar.updateHottestData();
			} else {
				hottestBar.startTimingFlip();
			}
		}
		topicContainer = new TopicContainer(
				getActivity(), 
				contentView.findViewById(R.id.topicContainer), 
				imgParser, 
				onTopicItemClick);
		topicLocalContainer = new TopicLocalContainer(
				getActivity(), 
				contentView.findViewById(R.id.localTopicContainer), 
				imgParser, 
				onLocalTopicItemClick);
		// Must come after both containers exist, since it changes their visibility.
		onMainTabSelect(0);
		// The tab row is hidden but tab 0 stays selected, so only the topic sections show.
		if (!PackageUtil.getMetaDataBoolValue(
				getActivity(), "CYBERIA_MAIN_TAB_DISPLAY", true)) {
			contentView.findViewById(R.id.mainTabLayout).setVisibility(View.GONE);
		}
		return contentView;
	}
	
	@Override
	public void onDestroy() {
		// The timer thread outlives the view and would keep flipping, so it is stopped here.
		if (hottestBar != null) {
			hottestBar.cancelTimingFlip();
		}
		super.onDestroy();
		imgParser.finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mainTab0:
			onMainTabSelect(0);
			break;
		
		case R.id.mainTab1:
			onMainTabSelect(1);
			break;
		
		case R.id.hottestBar: {
			Hottest entity = hottestBar.getCurrentHottestEntity();
			// No entry has been shown yet, so the full list opens instead.
			if (entity == null) {
				startActivity(new Intent(getActivity(), HottestListActivity.class));
			} else {
				// Every click on a shown entry is logged with its title, whatever its type.
				StatService.onEvent(getActivity(), "hot_click", entity.getTitle());
				// Type 1 opens the entry's own screen, and type 2 opens its type_content as a web
				// page. Any other type, or type 2 without content, only logs the click.
				if (entity.getType() == 1) {
					startActivity(new Intent(
							getActivity(), HottestActivity.class)
							.putExtra("entity", entity));
				} else if (entity.getType() == 2
						&& !TextUtils.isEmpty(entity.getType_content())) {
					//外链
					startActivity(new Intent(
							getActivity(), WebActivity.class)
							.putExtra("title", entity.getTitle())
							.putExtra("url", entity.getType_content()));
				}
			}
		}
			break;
		
		case R.id.icoMoreApp:
			navPanel.display();
			break;
		}
	}
	
	/**
	 * The selected tab is highlighted and loses its click listener, so tapping it again does
	 * nothing; the other tab gets this fragment as its listener. A background resource of 0 clears
	 * the highlight.
	 */
	private void onMainTabSelect(int idx) {
		mainTab0.setBackgroundResource((idx == 0) ? R.drawable.nav_01 : 0);
		mainTab0.setTextColor((idx == 0) ? 
				mainTabColorFocus : mainTabColor);
		mainTab0.setOnClickListener((idx == 0) ? null : this);
		mainTab1.setBackgroundResource((idx == 1) ? R.drawable.nav_01 : 0);
		mainTab1.setTextColor((idx == 1) ? 
				mainTabColorFocus : mainTabColor);
		mainTab1.setOnClickListener((idx == 1) ? null : this);
		topicContainer.changeVisibility(idx == 0);
		topicLocalContainer.changeVisibility(idx == 1);
	}
}
