/*
 * Abstract chat input bar. It switches between typing and hold-to-talk. It shows either the send
 * button or the attach button, depending on the text, and it hosts the smiley and feature panels
 * in one bottom area. Touch events on the voice button become record start, stop and cancel calls
 * on OnChattingFooterLinstener. The recorder then drives the centered hint popup through methods
 * that post to the main thread. The bar also keeps the @-mention state that group chat text
 * watchers read and update.
 */
package com.welnetro.doctor.ui.chatting.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.welnetro.doctor.R;
import com.welnetro.doctor.ui.contact.bean.ECContacts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面底部输入栏：文字/语音切换、输入框、表情、功能面板和发送按钮，
 * 按住说话时在聊天区域中间弹出录音提示。功能面板由子类在 createAppPanel 中放进
 * chatting_bottom_panel。组内沟通时还记录输入框中@到的人。
 */
public abstract class CCPChattingFooter extends LinearLayout {

	/** 文字输入模式 */
	public static final int MODE_TEXT = 1;
	/** 按住说话模式 */
	public static final int MODE_VOICE = 2;

	/** 录音太短的提示显示时长 */
	private static final int TOO_SHORT_SHOW_MS = 800;
	/** 松开后界面一直没有结束录音时，提示最多再留这么久 */
	private static final int HINT_MAX_WAIT_MS = 3000;
	/** 振幅的最大值（MediaRecorder.getMaxAmplitude 的量程） */
	private static final double MAX_AMPLITUDE = 32767d;

	/**
	 * Public, so outside code can use the EditText directly. Its changes still reach
	 * updateSendButton through the watcher added in initListeners.
	 */
	public EditText mEditText;
	/**
	 * Created by the subclass in createAppPanel. It may be null, and every use checks for that.
	 */
	protected AppPanel mAppPanel;
	/**
	 * Built lazily by initSmileyPanel, so it stays null until the smiley panel is first requested.
	 */
	private SmileyPanel mSmileyPanel;
	private FrameLayout mBottomPanel;
	private ImageButton mModeBtn;
	private View mSmileyBtn;
	private View mAttachBtn;
	private View mSendBtn;
	private Button mVoiceRecordBtn;
	/**
	 * Either MODE_TEXT or MODE_VOICE. Only switchMode changes it.
	 */
	private int mMode = MODE_TEXT;
	/** 底部面板打开时显示表情面板还是功能面板 */
	private boolean mShowSmiley;

	private OnChattingFooterLinstener mFooterListener;

	private PopupWindow mRcdHintWindow;
	private View mRcdHintView;
	private View mRcdRecording;
	private ProgressBar mRcdAmplitude;
	private View mRcdCancel;
	private View mRcdTooShort;
	/** 手指已滑出按钮，松开即取消 */
	private boolean mCancelRecord;
	/**
	 * Bound to the main looper, so the recording-hint methods can be called from the recorder
	 * thread. Its messages are cleared when a new hint is shown.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** 待插入的@名字 */
	private String mAtSomebody;
	/** @名字的插入位置 */
	private int mInsertPos;
	/** 上次的输入内容，界面据此区分手动输入的@与程序插入的文字 */
	private String mLastContent;
	/** 程序设置文字时为true */
	private boolean mSetAtSomeoneing;
	/** 已@的人：名字 -> 联系人 */
	private final Map<String, ECContacts> mAtSomeBody = new LinkedHashMap<String, ECContacts>();

	public CCPChattingFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
		// The subviews must be found before createAppPanel, because the subclass adds its panel to
		// chatting_bottom_panel.
		LayoutInflater.from(context).inflate(R.layout.ccp_chatting_footer2, this, true);
		mEditText = (EditText) findViewById(R.id.chatting_content_et);
		mBottomPanel = (FrameLayout) findViewById(R.id.chatting_bottom_panel);
		mModeBtn = (ImageButton) findViewById(R.id.chatting_mode_btn);
		mSmileyBtn = findViewById(R.id.chatting_smiley_btn);
		mAttachBtn = findViewById(R.id.chatting_attach_btn);
		mSendBtn = findViewById(R.id.chatting_send_btn);
		mVoiceRecordBtn = (Button) findViewById(R.id.voice_record_bt);

		// The panel is created before initListeners and switchMode, so the first visibility pass
		// already sees mAppPanel.
		createAppPanel();
		initListeners();
		switchMode(MODE_TEXT);
		updateSendButton();
	}

	/**
	 * 建立功能面板 mAppPanel 并放进 chatting_bottom_panel
	 */
	protected abstract void createAppPanel();

	private void initListeners() {
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, including programmatic setText, so the send and attach
				// buttons follow the current text.
				updateSendButton();
			}
		});
		mEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping or focusing the input closes the bottom panel, so the soft keyboard does
				// not sit on top of it.
				hideBottomPanel();
				if (mFooterListener != null) {
					mFooterListener.OnInEditMode();
				}
			}
		});
		mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hideBottomPanel();
					if (mFooterListener != null) {
						mFooterListener.OnInEditMode();
					}
				}
			}
		});
		mModeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switchMode(mMode == MODE_TEXT ? MODE_VOICE : MODE_TEXT);
			}
		});
		mSmileyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleBottomPanel(true);
			}
		});
		mAttachBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleBottomPanel(false);
			}
		});
		mSendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the empty check uses the trimmed text. The text is sent as typed.
				String text = getLastText();
				if (TextUtils.isEmpty(text.trim())) {
					return;
				}
				if (mFooterListener != null) {
					mFooterListener.OnSendTextMessageRequest(text);
				}
				// Clearing the field triggers the text watcher, which brings the attach button
				// back.
				mEditText.setText("");
			}
		});
		mVoiceRecordBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onVoiceButtonTouch(v, event);
			}
		});
	}

	/**
	 * 按下开始录音，滑出按钮后松开取消，在按钮上松开发送
	 */
	private boolean onVoiceButtonTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// Consuming ACTION_DOWN makes the button receive the MOVE and UP events that follow.
		// Playback is paused before recording starts.
		case MotionEvent.ACTION_DOWN:
			v.setPressed(true);
			mVoiceRecordBtn.setText(R.string.chatfooter_releasetofinish);
			mCancelRecord = false;
			if (mFooterListener != null) {
				mFooterListener.onPause();
				mFooterListener.OnVoiceRcdInitReuqest();
				mFooterListener.OnVoiceRcdStartRequest();
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// A y below zero means the finger is above the button's top edge. The label and hint
			// are updated only when this state flips, not on every move.
			boolean cancel = event.getY() < 0;
			if (cancel != mCancelRecord) {
				mCancelRecord = cancel;
				mVoiceRecordBtn.setText(cancel ? R.string.chatfooter_cancel_rcd_release
						: R.string.chatfooter_releasetofinish);
				showRecordHint(!cancel, cancel);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			v.setPressed(false);
			mVoiceRecordBtn.setText(R.string.chatfooter_presstorcd);
			// A system ACTION_CANCEL counts as a cancel even if the finger never left the button.
			boolean cancelled = mCancelRecord || event.getAction() == MotionEvent.ACTION_CANCEL;
			mCancelRecord = false;
			if (mFooterListener != null) {
				if (cancelled) {
					mFooterListener.OnVoiceRcdCancelRequest();
				} else {
					mFooterListener.OnVoiceRcdStopRequest(true);
				}
			}
			if (cancelled) {
				dismissPopuWindow();
			} else {
				// After a normal release the hint stays up, so the recorder side can show "too
				// short" or close it. This is a fallback that closes it after HINT_MAX_WAIT_MS if
				// neither happens.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						dismissNow();
					}
				}, HINT_MAX_WAIT_MS);
			}
			return true;
		default:
			return false;
		}
	}

	private void switchMode(int mode) {
		mMode = mode;
		boolean voice = mode == MODE_VOICE;
		mVoiceRecordBtn.setVisibility(voice ? View.VISIBLE : View.GONE);
		mEditText.setVisibility(voice ? View.GONE : View.VISIBLE);
		mSmileyBtn.setVisibility(voice ? View.GONE : View.VISIBLE);
		mModeBtn.setImageResource(voice
				? R.drawable.chatting_setmode_keyboard_btn : R.drawable.chatting_setmode_voice_btn);
		// Voice mode closes the bottom panel and the keyboard, since the input field is hidden.
		if (voice) {
			hideBottomPanel();
			hideSoftInput();
		}
		updateSendButton();
	}

	/** 有文字时显示发送按钮，否则显示功能面板按钮 */
	private void updateSendButton() {
		// Send shows only in text mode with non-blank text. Otherwise the attach button takes its
		// place, so exactly one of the two is visible.
		boolean canSend = mMode == MODE_TEXT && !TextUtils.isEmpty(getLastText().trim());
		mSendBtn.setVisibility(canSend ? View.VISIBLE : View.GONE);
		mAttachBtn.setVisibility(canSend ? View.GONE : View.VISIBLE);
	}

	private void toggleBottomPanel(boolean smiley) {
		// Pressing the same button while its panel is already showing closes the panel. Pressing
		// the other button switches the content instead.
		if (!isButtomPanelNotVisibility() && mShowSmiley == smiley) {
			hideBottomPanel();
			return;
		}
		if (smiley) {
			initSmileyPanel();
		} else if (mMode == MODE_VOICE) {
			switchMode(MODE_TEXT);
		}
		hideSoftInput();
		showPanel(smiley);
		mBottomPanel.setVisibility(View.VISIBLE);
		if (mFooterListener != null) {
			mFooterListener.OnInEditMode();
		}
	}

	private void showPanel(boolean smiley) {
		// Until the smiley panel exists, a smiley request falls back to showing the feature panel.
		mShowSmiley = smiley && mSmileyPanel != null;
		if (mAppPanel != null) {
			mAppPanel.setVisibility(mShowSmiley ? View.GONE : View.VISIBLE);
		}
		if (mSmileyPanel != null) {
			mSmileyPanel.setVisibility(mShowSmiley ? View.VISIBLE : View.GONE);
		}
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
	}

	/**
	 * 建立表情面板（只建一次），放在功能面板所在的底部区域
	 */
	public void initSmileyPanel() {
		if (mSmileyPanel != null) {
			return;
		}
		mSmileyPanel = new SmileyPanel(getContext(), mEditText);
		mSmileyPanel.setVisibility(View.GONE);
		// The height is 200 dp converted to pixels; for example, 600 px at density 3.
		int height = (int) (200 * getResources().getDisplayMetrics().density);
		mBottomPanel.addView(mSmileyPanel, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height));
	}

	/**
	 * 选择底部区域显示的面板；APP_PANEL_NAME_DEFAULT 为功能面板，其它名字为表情面板
	 */
	public void switchChattingPanel(String panelName) {
		// Any name other than the default, including null, asks for the smiley panel. That falls
		// back to the feature panel if initSmileyPanel has not run yet.
		showPanel(!SmileyPanel.APP_PANEL_NAME_DEFAULT.equals(panelName));
	}

	public void hideBottomPanel() {
		mBottomPanel.setVisibility(View.GONE);
	}

	public boolean isButtomPanelNotVisibility() {
		return mBottomPanel.getVisibility() != View.VISIBLE;
	}

	public int getMode() {
		return mMode;
	}

	public void setOnChattingFooterLinstener(OnChattingFooterLinstener listener) {
		mFooterListener = listener;
	}

	/**
	 * Has no effect when the subclass created no panel. The listener is not kept for later.
	 */
	public void setOnChattingPanelClickListener(OnChattingPanelClickListener listener) {
		if (mAppPanel != null) {
			mAppPanel.setOnChattingPanelClickListener(listener);
		}
	}

	public void addTextChangedListener(TextWatcher watcher) {
		mEditText.addTextChangedListener(watcher);
	}

	// ---------------- 输入框文字 ----------------

	public String getLastText() {
		return mEditText.getText().toString();
	}

	/** 设置文字，光标放在末尾 */
	public void setLastText(String text) {
		String value = text == null ? "" : text;
		// The cursor goes to the end. With fromUser true, isSetAtSomeoneing stays false while the
		// text is set.
		setLastText(value, value.length(), true);
	}

	/**
	 * 设置文字和光标位置；fromUser 为 false 时，设置期间 isSetAtSomeoneing() 为 true，
	 * 文字监听据此不把其中的@当作手动输入
	 */
	public void setLastText(String text, int selection, boolean fromUser) {
		String value = text == null ? "" : text;
		// Text watchers run inside setText, so they see this flag. The finally block resets it
		// even if setText throws.
		mSetAtSomeoneing = !fromUser;
		try {
			mEditText.setText(value);
		} finally {
			mSetAtSomeoneing = false;
		}
		// The cursor is clamped to the text. For example, a selection of 10 on "abcd" becomes 4,
		// and -1 becomes 0.
		mEditText.setSelection(Math.max(0, Math.min(selection, value.length())));
	}

	/** 输入框是否为空 */
	public boolean getTextBoolean() {
		return TextUtils.isEmpty(getLastText());
	}

	public int getSelectionStart() {
		return mEditText.getSelectionStart();
	}

	/** 光标前的字符，光标在开头时为 0 */
	public char getCharAtCursor() {
		int selection = getSelectionStart();
		String text = getLastText();
		// Returns 0 at the start of the text or when the cursor is out of range. Otherwise it
		// returns the character just before the cursor; for example, for "hi @" with the cursor at
		// 4, it returns '@'.
		if (selection <= 0 || selection > text.length()) {
			return 0;
		}
		return text.charAt(selection - 1);
	}

	public String getLastContent() {
		return mLastContent;
	}

	public void setLastContent(String lastContent) {
		mLastContent = lastContent;
	}

	public int getInsertPos() {
		return mInsertPos;
	}

	public void setInsertPos(int insertPos) {
		mInsertPos = insertPos;
	}

	// ---------------- @某人 ----------------

	public String getAtSomebody() {
		return mAtSomebody;
	}

	public void setAtSomebody(String atSomebody) {
		mAtSomebody = atSomebody;
	}

	public boolean isSetAtSomeoneing() {
		return mSetAtSomeoneing;
	}

	/** 记下@到的人，按昵称查找 */
	public void putSomebody(ECContacts contact) {
		// Contacts without a nickname are ignored, since the nickname is the key searched for in
		// the text.
		if (contact != null && !TextUtils.isEmpty(contact.getNickname())) {
			mAtSomeBody.put(contact.getNickname(), contact);
		}
	}

	/** 输入框中删掉@某人后去掉该记录 */
	public void delSomeBody(String nickname) {
		mAtSomeBody.remove(nickname);
	}

	public void clearSomeBody() {
		mAtSomeBody.clear();
		// Also forgets the pending @ name, not only the recorded people.
		mAtSomebody = null;
	}

	/**
	 * 文字中仍包含“@昵称”的人的账号
	 */
	public String[] getAtSomeBody(CharSequence text) {
		List<String> members = new ArrayList<String>();
		String content = text == null ? "" : text.toString();
		for (Map.Entry<String, ECContacts> entry : mAtSomeBody.entrySet()) {
			String account = entry.getValue().getContactid();
			// A person is kept only while "@nickname" still appears in the text and they have a
			// contact id. The same account is never listed twice. For example, "ok @Li" with Li→a1
			// and Wang→a2 gives ["a1"].
			if (content.contains("@" + entry.getKey()) && !TextUtils.isEmpty(account)
					&& !members.contains(account)) {
				members.add(account);
			}
		}
		return members.toArray(new String[members.size()]);
	}

	// ---------------- 录音提示 ----------------

	/**
	 * 在聊天区域中间弹出录音提示
	 * 
	 * @param height 聊天区域（输入栏以上）的高度
	 */
	public void showVoiceRecordWindow(int height) {
		// The popup is built once and reused. It does not take focus, so the hold-to-talk button
		// keeps receiving the touch stream.
		if (mRcdHintWindow == null) {
			mRcdHintView = LayoutInflater.from(getContext()).inflate(
					R.layout.voice_rcd_hint_window2, null);
			mRcdRecording = mRcdHintView.findViewById(R.id.voice_rcd_hint_rcding);
			mRcdAmplitude = (ProgressBar) mRcdHintView.findViewById(R.id.voice_rcd_hint_anim);
			mRcdCancel = mRcdHintView.findViewById(R.id.voice_rcd_hint_cancel_area);
			mRcdTooShort = mRcdHintView.findViewById(R.id.voice_rcd_hint_tooshort);
			mRcdHintWindow = new PopupWindow(mRcdHintView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			mRcdHintWindow.setFocusable(false);
		}
		// Drops any delayed dismiss left from an earlier recording, so it cannot close this new
		// hint.
		mHandler.removeCallbacksAndMessages(null);
		showRecordHint(!mCancelRecord, mCancelRecord);
		mRcdTooShort.setVisibility(View.GONE);
		mRcdAmplitude.setProgress(0);
		// The hint is measured before it is shown, so its height is known for centering.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mRcdHintView.measure(unspecified, unspecified);
		int[] location = new int[2];
		getLocationInWindow(location);
		// This centers the hint in the area above the footer. For example, with the footer top at
		// 1600, height 1600 and hint height 300: 1600 − 800 − 150 = 650. The result is clamped to
		// 0.
		int y = Math.max(0, location[1] - height / 2 - mRcdHintView.getMeasuredHeight() / 2);
		if (mRcdHintWindow.isShowing()) {
			mRcdHintWindow.update(0, y, -1, -1);
		} else if (getWindowToken() != null) {
			mRcdHintWindow.showAtLocation(this, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y);
		}
	}

	/** 录音进行中（可在录音线程调用）：未在取消区域时显示音量 */
	public void showVoiceRecording() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Leaves the hint alone while "too short" is showing, so that message is not
				// overwritten.
				if (mRcdHintWindow != null && mRcdHintWindow.isShowing()
						&& mRcdTooShort.getVisibility() != View.VISIBLE) {
					showRecordHint(!mCancelRecord, mCancelRecord);
				}
			}
		});
	}

	/** 显示录音音量（可在录音线程调用） */
	public void displayAmplitude(final double amplitude) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mRcdAmplitude != null) {
					// Scales the amplitude to the bar's range and caps it at the maximum. For
					// example, with max 100, an amplitude of 16384 gives 50.
					mRcdAmplitude.setProgress((int) Math.min(mRcdAmplitude.getMax(),
							amplitude * mRcdAmplitude.getMax() / MAX_AMPLITUDE));
				}
			}
		});
	}

	/** 提示录音太短，随后关闭（可在录音线程调用） */
	public void tooShortPopuWindow() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Does nothing if the hint was already closed, for example after a cancel.
				if (mRcdHintWindow == null || !mRcdHintWindow.isShowing()) {
					return;
				}
				// Hides both the recording and cancel views, so only the "too short" message is
				// visible until the delayed close.
				showRecordHint(false, false);
				mRcdTooShort.setVisibility(View.VISIBLE);
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						dismissNow();
					}
				}, TOO_SHORT_SHOW_MS);
			}
		});
	}

	/** 关闭录音提示（可在录音线程调用） */
	public void dismissPopuWindow() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				dismissNow();
			}
		});
	}

	private void dismissNow() {
		// Checked again here because both the delayed fallback and an explicit dismiss can reach
		// this method.
		if (mRcdHintWindow != null && mRcdHintWindow.isShowing()) {
			mRcdHintWindow.dismiss();
		}
	}

	private void showRecordHint(boolean recording, boolean cancel) {
		// Does nothing before showVoiceRecordWindow has built the hint views.
		if (mRcdHintView == null) {
			return;
		}
		mRcdRecording.setVisibility(recording ? View.VISIBLE : View.GONE);
		mRcdCancel.setVisibility(cancel ? View.VISIBLE : View.GONE);
	}

	/**
	 * 输入栏事件
	 */
	public interface OnChattingFooterLinstener {
		/** 按下说话：准备录音 */
		void OnVoiceRcdInitReuqest();

		/** 按下说话：开始录音 */
		void OnVoiceRcdStartRequest();

		/** 滑出按钮后松开：取消录音 */
		void OnVoiceRcdCancelRequest();

		/** 在按钮上松开：结束录音，isSend 为是否发送 */
		void OnVoiceRcdStopRequest(boolean isSend);

		/** 点击发送 */
		void OnSendTextMessageRequest(CharSequence text);

		/** 开始输入或打开底部面板，界面应滚到最后一条 */
		void OnInEditMode();

		/** 开始录音前，停止正在播放的语音 */
		void onPause();
	}

	/**
	 * 功能面板各项的点击
	 */
	public interface OnChattingPanelClickListener {
		void OnTakingPictureRequest();

		void OnSelectImageReuqest();

		void OnSelectFeedBackDiscomfortRequest();

		void OnSelectFeedBackPainRequest();

		void OnSelectFeedBackInHospitalRequest();

		void OnSelectModelRequest();

		void OnSelectPatientEducationRequest();

		void OnSelectOfficePatientEducationRequest();

		void OnSelectQuestionnaireClick();

		void onSendMedicalRecord();
	}
}
