/*
 * Base for the app's dialogs, whose constructor builds, configures and shows the dialog in one
 * pass. It asks the subclass for a layout resource id or a ready view. The subclass then binds
 * whichever of the title, message, edit field and three buttons its layout has. This class wires
 * the bound buttons to its click handler, sizes the window to a share of screen width and shows
 * it. Setters called after construction change views already on screen, and do nothing for views
 * the subclass left null.
 */
package com.welnetro.doctor.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.DPIUtil;

public abstract class BaseCustomDialog extends Dialog implements View.OnClickListener {
	protected Context mContext;
	protected TextView titleText, msgText;
	protected EditText editText;
	protected Button leftBtn, midBtn, rightBtn;
	protected OnClickListener positiveButtonClickListener;
	protected OnClickListener neutralButtonClickListener;
	protected OnClickListener negativeButtonClickListener;
	
	/**
	 * Dialog width as a share of screen width; subclasses also use it to size their content.
	 */
	public final static double DIALOG_WIDTH_RATIO = 0.8;
							

	public BaseCustomDialog(Context context) {
		this(context, R.style.customDialogStyle);
	}

	public BaseCustomDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	/**
	 * Runs from the constructor, so the abstract hooks execute before any subclass field
	 * initializers; a subclass field with an initializer would be reset after a hook sets it.
	 */
	private void init(Context context) {
		mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		int layoutResID = getLayoutResID();
		View layoutView = getLayoutView();
		// getLayoutView is called either way, but a non-zero resource id takes precedence over the
		// returned view.
		if (layoutResID != 0) {
            setContentView(layoutResID);
        }else if (layoutView != null) {
        	setContentView(layoutView);
        }
		// initView must come before setListener, since setListener only wires buttons that
		// initView has assigned.
		initView();
		setListener();
		setDialogWindow();
		setDialogShow();
        // The dialog is already visible when the constructor returns.
        show();
	}

	protected void setListener() {
		if (leftBtn != null) {
			leftBtn.setOnClickListener(this);
		}
		if (midBtn != null) {
			midBtn.setOnClickListener(this);
		}
		if (rightBtn != null) {
			rightBtn.setOnClickListener(this);
		}
	}
	
	/**
	 * If DPIUtil.getWidth() returns 1080, the window width becomes (int)(1080 * 0.8) = 864,
	 * centred.
	 */
	private void setDialogWindow() {
		// 设置Dialog在Window中的属性
		Window dialogWindow  = this.getWindow();
		WindowManager.LayoutParams  p = dialogWindow.getAttributes();  //获取对话框当前的参数值
		p.width = (int) (DPIUtil.getWidth() * DIALOG_WIDTH_RATIO);
		p.gravity  = Gravity.CENTER;
		dialogWindow.setAttributes(p);      //设置生效
	}
	
	/**
	 * Sets the cancel defaults first, then calls setAttribute so a subclass can override them.
	 */
	private void setDialogShow(){
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		setAttribute();
	}
	
	/**
	 * Hooks called once from the constructor: getLayoutResID returns 0 to fall back to
	 * getLayoutView, and initView binds the protected view fields.
	 */
	protected abstract void    setAttribute();
	protected abstract int     getLayoutResID();
	protected abstract View    getLayoutView();
	protected abstract void    initView();
	
	// 各种set操作
	public void setTitleText(String text) {
		// Each setter does nothing when the subclass layout did not bind the target view.
		if (titleText != null) {
			titleText.setText(text);
		}
	}
	
	public void setTitleText(int resId) {
		if (titleText != null) {
			titleText.setText(resId);
		}
	}

	
	public void setMsgText(String text) {
		if (msgText != null) {
			msgText.setText(text);
		}
	}
	
	public void setMsgText(int resId) {
		if (msgText != null) {
			msgText.setText(resId);
		}
	}

	public void setMsgHint(String text)	{
		if (editText != null) {
			editText.setHint(text);
		}
	}	

	public void setMsgHint(int resId)	{
		if (editText != null) {
			editText.setHint(resId);
		}
	}
	
	public void setMsgEdit(String text) {
		if (editText != null) {
			editText.setText(text);
		}
	}
	
	public void setMsgEdit(int resId) {
		if (editText != null) {
			editText.setText(resId);
		}
	}
	
	/**
	 * Returns an empty string when there is no edit field.
	 */
	public String getEditStr()	{
		if (editText != null) {
			return editText.getText().toString();
		}
		return "";
	}
	
	public void setLeftBtn(String text) {
		if (leftBtn != null) {
			leftBtn.setText(text);
		}
	}
	
	public void setLeftBtn(int resId) {
		if (leftBtn != null) {
			leftBtn.setText(resId);
		}
	}
	
	public void setLeftBtnColor(int color) {
		if (leftBtn != null) {
			leftBtn.setTextColor(color);
		}
	}
	
	public void setMidBtn(String text) {
		if (midBtn != null) {
			midBtn.setText(text);
		}
	}
	
	public void setMidBtn(int resId) {
		if (midBtn != null) {
			midBtn.setText(resId);
		}
	}
	
	public void setMidBtnColor(int color) {
		if (midBtn != null) {
			midBtn.setTextColor(color);
		}
	}
	
	public void setRightBtn(String text) {
		if (rightBtn != null) {
			rightBtn.setText(text);
		}
	}
	
	public void setRightBtn(int resId) {
		if (rightBtn != null) {
			rightBtn.setText(resId);
		}
	}
	
	public void setRightBtnColor(int color) {
		if (rightBtn != null) {
			rightBtn.setTextColor(color);
		}
	}

	/**
	 * Positive actions belong to the right button, neutral to the middle and negative to the left;
	 * the text variants also set that button's label.
	 */
	public void setPositiveButton(OnClickListener listener) {
		positiveButtonClickListener = listener;
	}

	public void setPositiveButton(int positiveButtonText, OnClickListener listener) {
		setRightBtn(positiveButtonText);
		positiveButtonClickListener = listener;
	}

	public void setPositiveButton(String positiveButtonText, OnClickListener listener) {
		setRightBtn(positiveButtonText);
		positiveButtonClickListener = listener;
	}

	public void setNeutralButton(OnClickListener listener) {
		neutralButtonClickListener = listener;
	}

	public void setNeutralButton(int neutralButtonText, OnClickListener listener) {
		setMidBtn(neutralButtonText);
		neutralButtonClickListener = listener;
	}

	public void setNeutralButton(String neutralButtonText, OnClickListener listener) {
		setMidBtn(neutralButtonText);
		neutralButtonClickListener = listener;
	}

	public void setNegativeButton(OnClickListener listener) {
		negativeButtonClickListener = listener;
	}

	public void setNegativeButton(int negativeButtonText, OnClickListener listener) {
		setLeftBtn(negativeButtonText);
		negativeButtonClickListener = listener;
	}

	public void setNegativeButton(String negativeButtonText, OnClickListener listener) {
		setLeftBtn(negativeButtonText);
		negativeButtonClickListener = listener;
	}

	/**
	 * Dispatches by identity of the clicked view; the dialog is not dismissed here, so a listener
	 * must dismiss it if needed.
	 */
	public void onClick(View v) {
		if (leftBtn != null && v == leftBtn) {
			clickNegative();
		}else if (midBtn != null && v == midBtn) {
			clickNeutral();
		} else if (rightBtn != null && v == rightBtn) {
			clickPositive();
		}
	}

	private void clickPositive() {
		if (positiveButtonClickListener != null) {
			positiveButtonClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
		}
	}
	private void clickNeutral() {
		if (neutralButtonClickListener != null) {
			neutralButtonClickListener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
		}
	}

	private void clickNegative() {
		if (negativeButtonClickListener != null) {
			negativeButtonClickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
		}
	}
}
