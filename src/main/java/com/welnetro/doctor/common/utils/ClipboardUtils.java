/*
 * Copies text to and reads text from the system clipboard. Each method branches on the platform
 * level: on Honeycomb and later it uses the ClipData-based android.content.ClipboardManager, and
 * before that the older android.text.ClipboardManager, which stores only plain text.
 */
package com.welnetro.doctor.common.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

/**
 * Lint is silenced because the class refers to APIs newer than the minimum level; the runtime
 * checks below guard them.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ClipboardUtils {

	/**
	 * copy text to clipboard
	 */
	public static void copyFromEdit(Context context, CharSequence label, CharSequence text) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			// The label is a description of the clip for display, not part of the copied text.
			ClipData clip = ClipData.newPlainText(label, text);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager mManager = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			// The older manager has no label, so the label argument is dropped here.
			mManager.setText(text);
		}
	}

	/**
	 * read text from clipboard
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static CharSequence pasteToResult(Context context) {
		// Stays null when the clipboard holds nothing readable.
		CharSequence text = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = clipboard.getPrimaryClip();
			// An empty clipboard or a clip with no items gives null instead of an index error.
			if (clip != null && clip.getItemCount() > 0) {
				ClipData.Item item = clip.getItemAt(0);
				// Only the first item is read; getText returns null for items that hold a URI or
				// intent and no text.
				text = item == null ? null : item.getText();
			}
		} else {
			android.text.ClipboardManager mManager = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			text = mManager.getText();
		}
		return text;
	}

}
