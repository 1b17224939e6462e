/*
 * Shows a titled block of text from two intent extras inside BaseActivity's frame.
 */
package cyberia.qm.recom;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 文字详情（找路贴士、简介）：extra "title" 为标题，"content" 为正文。
 */
public final class SpendTextActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setTitle reaches BaseActivity.onTitleChanged, which writes the title into the shared
		// title bar.
		setTitle(getIntent().getStringExtra("title"));
		setContentView(R.layout.activity_spend_text);
		TextView txtContent = (TextView) findViewById(R.id.txtContent);
		txtContent.setText(getIntent().getStringExtra("content"));
	}
}
