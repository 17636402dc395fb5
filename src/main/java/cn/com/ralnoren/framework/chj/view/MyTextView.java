/*
 * On API 23 and newer the text uses simple line breaking with no hyphenation, and on older
 * versions it behaves as a plain TextView.
 */
package cn.com.ralnoren.framework.chj.view;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 评论正文用的 TextView：逐行简单断行、不加连字符（API 23 起），长评论排版不重排、不出现“-”。
 */
public class MyTextView extends TextView {

	public MyTextView(Context context) {
		this(context, null);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Build.VERSION.SDK_INT >= 23) {
			setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
			setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
		}
	}
}
