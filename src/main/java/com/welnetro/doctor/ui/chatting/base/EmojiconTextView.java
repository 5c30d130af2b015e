/*
 * A plain TextView subtype whose constructors forward unchanged, so layouts can reference it like
 * TextView.
 */
package com.welnetro.doctor.ui.chatting.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示含表情文字的TextView。表情以Unicode字符保存在消息里，系统字体即可直接绘制，
 * 所以这里不做额外替换，只作为布局中统一使用的控件类型。
 */
public class EmojiconTextView extends TextView {

	public EmojiconTextView(Context context) {
		super(context);
	}

	/**
	 * This two-argument form is the one layout inflation calls.
	 */
	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
