/*
 * A seven-column grid that types emoji into one EditText. EmojiAdapter draws one cell per emoji
 * plus a final delete cell. The click listener either inserts the chosen emoji over the target's
 * current selection or sends the target a delete key press. Both the adapter and the listener get
 * a cell's text from getEmoji, so the two always agree.
 */
package com.welnetro.doctor.ui.chatting.view;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

/**
 * 表情面板：一格一个Unicode表情，点击插入到输入框光标处，最后一格为删除键。
 * 表情作为文字发送，对方和会话列表直接显示。
 */
public class SmileyPanel extends GridView {

	/** 底部面板默认显示的面板名（功能面板） */
	public static final String APP_PANEL_NAME_DEFAULT = "default";

	/** U+1F600 起的56个表情 */
	private static final int FIRST_EMOJI = 0x1F600;
	/**
	 * These 56 code points plus the delete cell make 57 cells. With seven columns that gives eight
	 * full rows and a ninth row holding only the delete cell.
	 */
	private static final int EMOJI_COUNT = 56;
	/**
	 * Label of the delete cell; the click handler recognises that cell by its position, never by
	 * this text.
	 */
	private static final String DELETE = "\u232B";

	private final EditText mTarget;

	public SmileyPanel(Context context, EditText target) {
		super(context);
		mTarget = target;
		setNumColumns(7);
		setGravity(Gravity.CENTER);
		setAdapter(new EmojiAdapter());
		setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position EMOJI_COUNT is the extra last cell. A down and up DEL pair makes the
				// EditText delete as it would for a keyboard delete press.
				if (position == EMOJI_COUNT) {
					mTarget.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_DEL));
					mTarget.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
							KeyEvent.KEYCODE_DEL));
					return;
				}
				// A selection index can be -1 when the field has no selection, so both ends are
				// clamped to 0. Taking min and max handles a selection made backwards, where start
				// is after end. When start equals end, replace simply inserts at the cursor.
				int start = Math.max(mTarget.getSelectionStart(), 0);
				int end = Math.max(mTarget.getSelectionEnd(), 0);
				mTarget.getText().replace(Math.min(start, end), Math.max(start, end),
						getEmoji(position));
			}
		});
	}

	private static String getEmoji(int position) {
		// Code points above U+FFFF need a surrogate pair, which Character.toChars supplies. For
		// example, position 3 gives 0x1F603 as a two-char String.
		return new String(Character.toChars(FIRST_EMOJI + position));
	}

	private class EmojiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return EMOJI_COUNT + 1;
		}

		@Override
		public Object getItem(int position) {
			return position == EMOJI_COUNT ? DELETE : getEmoji(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is always a TextView built below, so the cast holds; only the text
			// changes per position.
			TextView item = (TextView) convertView;
			if (item == null) {
				item = new TextView(parent.getContext());
				item.setGravity(Gravity.CENTER);
				item.setTextSize(24);
				int padding = (int) (8 * getResources().getDisplayMetrics().density);
				item.setPadding(0, padding, 0, padding);
			}
			item.setText((String) getItem(position));
			return item;
		}
	}
}
