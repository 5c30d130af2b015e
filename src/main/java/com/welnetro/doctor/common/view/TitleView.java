/*
 * Builds a title bar with a centre title, up to two left buttons and up to three right buttons,
 * each a RelativeLayout container whose first child is a Button. Initial text and backgrounds come
 * from XML attributes in init, and setLeftBtnValue and setRightBtnValue change them later.
 * setUpBtn is the one place that fills a container, sizes it and shows or hides it. Clicks land on
 * the containers, and onClick turns their ids into a side and a position for the
 * OnTitleClickListener. That position is the same index the arrays and setters use.
 */
package com.welnetro.doctor.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.ViewAttacher;

public class TitleView extends RelativeLayout implements View.OnClickListener{
	private TextView tvTitle;
	private RelativeLayout lyLeft;
	private RelativeLayout lyRight;
	private RelativeLayout lyLeft2;
	private RelativeLayout lyRight2;
	private RelativeLayout lyRight3;
	/**
	 * Index here is the left position used everywhere: 0 is lyLeft, 1 is lyLeft2.
	 */
	private RelativeLayout[] leftlyArr;
	/**
	 * Index here is the right position: 0 is lyRight, 1 is lyRight2, 2 is lyRight3.
	 */
	private RelativeLayout[] rightlyArr;
	private OnTitleClickListener onTitleClickListener;
	
	/**
	 * The position passed matches the index into leftlyArr or rightlyArr, so a listener can call
	 * the getters with it directly.
	 */
	public interface OnTitleClickListener{
		void OnLeftClick(int position);
		void onRightClick(int position);
	}
	
    public TitleView(Context context) {
        super(context);
        init(null, 0);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }
    
    /**
     * 初始化操作
     */
    private void init(AttributeSet attrs, int defStyle){
    	// Attributes are read by their R.styleable.TitleView names; the styleable has no second left
    	// or third right button, so those stay empty unless set from code.
    	TypedArray a=getContext().obtainStyledAttributes(attrs, R.styleable.TitleView, defStyle, 0);    	
    	String leftString = a.getString(R.styleable.TitleView_leftString);
    	String left2String = null;
    	String rightString = a.getString(R.styleable.TitleView_rightString);
    	String right2String = a.getString(R.styleable.TitleView_right2String);
    	String right3String = null;
    	String titleString = a.getString(R.styleable.TitleView_titleString);
    	Drawable leftDrawable = null;
    	Drawable left2Drawable = null;
    	Drawable rightDrawable = null;
    	Drawable right2Drawable = null;
    	Drawable right3Drawable = null;
    	if(a.hasValue(R.styleable.TitleView_leftDrawable)){
    		leftDrawable = a.getDrawable(R.styleable.TitleView_leftDrawable);
    		// Setting this view as callback lets the drawable ask this view to redraw it.
    		leftDrawable.setCallback(this);
    	}
    	if(a.hasValue(R.styleable.TitleView_rightDrawable)){
    		rightDrawable = a.getDrawable(R.styleable.TitleView_rightDrawable);
    		rightDrawable.setCallback(this);
    	}
    	if(a.hasValue(R.styleable.TitleView_right2Drawable)){
    		right2Drawable = a.getDrawable(R.styleable.TitleView_right2Drawable);
    		right2Drawable.setCallback(this);
    	}
    	// Recycled only after the last attribute read, since the TypedArray must not be used
    	// afterwards.
    	a.recycle();
    	LayoutInflater.from(getContext()).inflate(
    			R.layout.view_title, this, true);
    	ViewAttacher.attach(this, this);
    	
    	// Built after inflate and attach so they hold the field values present at this point; a
    	// field still null here stays null in the array, and setUpBtn and getBtn skip null
    	// containers.
    	leftlyArr = new RelativeLayout[]{lyLeft,lyLeft2};
    	rightlyArr = new RelativeLayout[]{lyRight,lyRight2,lyRight3};
    	// Every container goes through setUpBtn, even with null text and drawable, so lyLeft2 and
    	// lyRight3 start hidden and every container gets this view as click listener.
    	setUpBtn(lyLeft, leftString, leftDrawable);
    	setUpBtn(lyLeft2, left2String, left2Drawable);
    	setUpBtn(lyRight, rightString, rightDrawable);
    	setUpBtn(lyRight2, right2String, right2Drawable);
    	setUpBtn(lyRight3, right3String, right3Drawable);
    	// An empty title leaves whatever text the inflated layout already shows.
    	if(tvTitle!=null && !TextUtils.isEmpty(titleString)){
    		tvTitle.setText(titleString);
    	}
    }
    
    /**
     * Valid positions are 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
     */
    public RelativeLayout getRightBtnContainer(int position){
    	return rightlyArr[position];
    }

    /**
     * Valid positions are 0 and 1; returns null if that container is null.
     */
    public Button getLeftButton(int position){
    	return getBtn(leftlyArr[position]);
    }
    
    public String getTitleValue(){
		return tvTitle.getText().toString();
    }
  
    public void setTitleString(String title){
		tvTitle.setText(title);
    }
    
    /**
     * Calling this with text or a drawable makes a hidden button visible; empty text and a null
     * drawable hide it.
     */
    public void setLeftBtnValue(String text,Drawable drawable,int position){
    	RelativeLayout btnLy = leftlyArr[position];
    	setUpBtn(btnLy, text, drawable);
    }
    
    public void setRightBtnValue(String text,Drawable drawable,int position){
    	RelativeLayout btnLy = rightlyArr[position];
    	setUpBtn(btnLy, text, drawable);
    }
    
    private Button getBtn(ViewGroup parent){
    	// Casts the first child, so a container whose first child is not a Button throws
    	// ClassCastException.
    	return parent!=null?(Button)parent.getChildAt(0):null;
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setUpBtn(ViewGroup parent,String text,Drawable drawable){
    	if(parent!=null){
    		// The listener sits on the container, not the Button, which is why onClick switches on
    		// container ids.
    		parent.setOnClickListener(this);
    		Button btn = getBtn(parent);
    		if(btn!=null){
    			ViewGroup.LayoutParams lp = parent.getLayoutParams();
    			if(!TextUtils.isEmpty(text)){
    				btn.setText(text);
    				btn.setTextColor(getResources().getColor(R.color.title_right_text));
    				// Only a button with text switches its container to wrap content; otherwise
    				// the width from the layout is kept.
    				lp.width = LayoutParams.WRAP_CONTENT;
    			}else{
    				// The Button's text is left as it was; a size of 0 keeps any of it from
    				// showing.
    				btn.setTextSize(0);
    			}
    			if(drawable!=null){
    				// Build version 16 is JELLY_BEAN, where setBackground first exists; older
    				// versions go through setBackgroundDrawable.
    				if(Build.VERSION.SDK_INT>=16){
    					btn.setBackground(drawable);
    				}else{
    					btn.setBackgroundDrawable(drawable);
    				}
    				// Caps the button's height at 8000 pixels, scaling its width by the same
    				// ratio.
    				adjustButtonSize(btn, 8000);
    			}
    			// Reapplied so a width change made above takes effect.
    			parent.setLayoutParams(lp);
    			// A container with neither text nor drawable is GONE, so it takes no space in the
    			// bar.
    			if (TextUtils.isEmpty(text)&&drawable==null) {
					parent.setVisibility(GONE);
				}else{
					parent.setVisibility(VISIBLE);
				}
    		}
    		
    	}
    }//end setUpBtn
    /**
     * 显示未读消息view
     */
    public void showNotify(){
    	// If the layout has no tvNotify view, findViewById returns null and this throws
    	// NullPointerException.
    	findViewById(R.id.tvNotify).setVisibility(View.VISIBLE);
    }
    
    public void hideNotify(){
    	findViewById(R.id.tvNotify).setVisibility(View.GONE);
    }
    
    private void adjustButtonSize(Button btn,int maxHeight){
    	Drawable drawable = btn.getBackground();
    	if(drawable!=null){
    		int drWidth = drawable.getIntrinsicWidth();
    		int drHeight = drawable.getIntrinsicHeight();
    		// Example: a drawable 400 wide and 16000 high gives a ratio of 2, so the button
    		// becomes 200 by 8000.
    		if(drHeight>maxHeight){
    			float roti = drHeight/maxHeight;
    			int width = (int)(drWidth/roti);
    			int height = (int)(drHeight/roti);
    			ViewGroup.LayoutParams lp = btn.getLayoutParams();
    			lp.width = width;
    			lp.height = height;
    			btn.setLayoutParams(lp);
    		}
    	}
    }
    
	public OnTitleClickListener getOnTitleClickListener() {
		return onTitleClickListener;
	}

	public void setOnTitleClickListener(OnTitleClickListener onTitleClickListener) {
		this.onTitleClickListener = onTitleClickListener;
	}

	@Override
	public void onClick(View v) {
		// Each container id maps to its side and its array index; with no listener set, a click
		// does nothing.
		switch (v.getId()){
		case R.id.lyLeft:
			if(onTitleClickListener!=null){
				onTitleClickListener.OnLeftClick(0);
			}
			break;
		case R.id.lyRight:
			if(onTitleClickListener!=null){
				onTitleClickListener.onRightClick(0);
			}
			break;
		case R.id.lyLeft2:
			if(onTitleClickListener!=null){
				onTitleClickListener.OnLeftClick(1);
			}
			break;
		case R.id.lyRight2:
			if(onTitleClickListener!=null){
				onTitleClickListener.onRightClick(1);
			}
			break;
		case R.id.lyRight3:
			if(onTitleClickListener!=null){
				onTitleClickListener.onRightClick(2);
			}
			break;
		}
	}
	
}
