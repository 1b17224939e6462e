/*
 * Routes each subclass's content into the container below a shared title bar, so subclasses call
 * setContentView and setTitle as usual. It also reports resume and pause to the stats service and
 * finishes the shared image parser when the page is destroyed.
 */
package cyberia.qm.recom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.cyberia.recom.parser.ImageParser;

/**
 * 带标题栏的基础页面：activity_base 的标题栏（txtMainTitle、icoBack）加上放内容的 container。
 */
public abstract class BaseActivity extends Activity {
	/**
	 * Shared with subclasses for loading images, and finished in onDestroy, so it must not be used
	 * after the page ends.
	 */
	protected final ImageParser imgParser = new ImageParser();
	private ViewGroup container;
	private TextView txtMainTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls Activity's own version, because this class's override needs container, which is
		// only found after this line.
		super.setContentView(R.layout.activity_base);
		container = (ViewGroup) findViewById(R.id.container);
		txtMainTitle = (TextView) findViewById(R.id.txtMainTitle);
		// A subclass that sets its own listener on icoBack replaces this one.
		findViewById(R.id.icoBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void setContentView(int layoutResID) {
		container.removeAllViews();
		getLayoutInflater().inflate(layoutResID, container, true);
	}

	@Override
	public void setContentView(View view) {
		container.removeAllViews();
		container.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// Guards against calls that arrive before onCreate has found the view.
		if (txtMainTitle != null) {
			txtMainTitle.setText(title);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imgParser.finish();
	}
}
