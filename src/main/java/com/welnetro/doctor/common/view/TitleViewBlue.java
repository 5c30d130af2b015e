/*
 * Builds a title bar with a title text, one left button and two right buttons, each styled from
 * TitleView XML attributes with a shared default color. Every constructor goes to init, which
 * reads the attributes, inflates the layout, moves any background onto the inner container and
 * styles each side through setUpBtn. The public setters reuse setUpBtn to change a side later.
 * Clicks on the side containers go to one OnTitleClickListener, and the right side reports 0 or 1
 * for its two containers.
 */
package com.welnetro.doctor.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.ViewAttacher;

public class TitleViewBlue extends RelativeLayout implements View.OnClickListener{
	
	private TextView tvTitle;
	private RelativeLayout lyTitleContent;
	private RelativeLayout lyLeft;
	private RelativeLayout lyRight;
	private RelativeLayout lyRight2;
	private OnTitleClickListener onTitleClickListener;
	
	/**
	 * The color for side texts whose attribute is unset. It is also the only color that
	 * setLeftBtnValue and setRightBtnValue apply.
	 */
	private ColorStateList colorDefault;
	private float sidesTextSize;
	
	/**
	 * Index maps for the public accessors. The left side has only index 0, while on the right
	 * index 0 is lyRight and index 1 is lyRight2; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private RelativeLayout[] leftlyArr;
	private RelativeLayout[] rightlyArr;
	
	public TitleViewBlue(Context context) {
		super(context);
		init(context,null, 0);
	}

	public TitleViewBlue(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs, 0);
	}

	public TitleViewBlue(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context,attrs, defStyle);
	}
	
	

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void init(Context context,AttributeSet attrs, int defStyle) {
		Resources r = getContext().getResources();
		colorDefault = r.getColorStateList(R.color.color_title_sides_1);
		sidesTextSize = r.getDimension(R.dimen.font16);
		
		// This reads the TitleView styleable, not one of its own, and the indices are positions in
		// that array that must stay in step with its declaration. Drawables stay null when unset
		// so that setUpBtn can hide an empty side.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TitleView,
				defStyle, 0);

		String leftText=a.getString(0);
		String rightText=a.getString(1);
		String right2Text = a.getString(2);
		String title=a.getString(3);
		
		Drawable dLeft = null;
		if (a.hasValue(4)) {
			dLeft = a.getDrawable(4);
			dLeft.setCallback(this);
		} 
		
		Drawable dRight = null;
		if (a.hasValue(5)) {
			dRight = a.getDrawable(5);
			dRight.setCallback(this);
		} 
		
		Drawable dRight2 = null;
		if (a.hasValue(6)) {
			dRight2 = a.getDrawable(6);
			dRight2.setCallback(this);
		}
		ColorStateList colorLeft;
		if (a.hasValue(7)) {
			colorLeft = a.getColorStateList(7);
		} else {
			colorLeft = colorDefault;
		}
		
		ColorStateList colorRight;
		if (a.hasValue(8)) {
			colorRight = a.getColorStateList(8);
		} else {
			colorRight = colorDefault;
		}
		ColorStateList colorRight2;
		if (a.hasValue(9)) {
			colorRight2 = a.getColorStateList(9);
		} else {
			colorRight2 = colorDefault;
		}
		// Values are copied out first, since the TypedArray must not be used after recycle.
		a.recycle();
		
   	 	// Inflation must come before the steps below, which use lyTitleContent, the three
   	 	// containers and tvTitle.
   	 	LayoutInflater.from(getContext()).inflate(R.layout.view_title_blue, this,true);
      	ViewAttacher.attach(this, this);
   	 	
		// move the view's own background onto the inner title container
		if(getBackground()!=null)
		{
       		Drawable bg=getBackground();
       		// setBackground exists only from JELLY_BEAN, so older versions fall back to the
       		// deprecated setBackgroundDrawable.
       		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
       			this.setBackgroundDrawable(null);
       			lyTitleContent.setBackgroundDrawable(bg);
   	        } else {
   	        	this.setBackground(null);
   	        	lyTitleContent.setBackground(bg);
   	        }
       		
		}
		
		leftlyArr=new RelativeLayout[]{lyLeft};
		rightlyArr=new RelativeLayout[]{lyRight,lyRight2};
		
		setUpBtn(lyLeft,leftText,dLeft,colorLeft);
		setUpBtn(lyRight,rightText,dRight,colorRight);
		setUpBtn(lyRight2, right2Text, dRight2, colorRight2);
		
		// A missing or empty title keeps the text the layout already has.
		if(tvTitle!=null&&!TextUtils.isEmpty(title))
		{
			tvTitle.setText(title);
		}

	}
  
   
	
	public RelativeLayout getRightBtnContainer(int index){
		return rightlyArr[index];
	}
	
	public Button getLeftButton(int index)
	{
		return getBtn(leftlyArr[index]);
	}
	public Button getRightButton(int index)
	{
		return getBtn(rightlyArr[index]);
	}

	public TextView getTitleTv()
	{
		return tvTitle;
	}
	
	/**
	 * Throws NullPointerException if tvTitle is null.
	 */
	public String getTitleValue()
	{
		return tvTitle.getText().toString();
	}
	
	public void setTitleString(String s)
	{
		tvTitle.setText(s);
	}
	
	public void setTitleString(int resid)
	{
		tvTitle.setText(resid);
	}
	
	/**
	 * Reapplies a side with colorDefault, whatever color the attributes gave it. A null d keeps
	 * the old background, but with empty text the container is still hidden.
	 */
	public void setLeftBtnValue(String s,Drawable d,int index){
		ViewGroup vp=leftlyArr[index];
		setUpBtn(vp, s, d,colorDefault);
		
	}
	
	public void setRightBtnValue(String s,Drawable d,int index){
		ViewGroup vp=rightlyArr[index];
		setUpBtn(vp, s, d,colorDefault);
		
	}

	
	
	private Button getBtn(ViewGroup viewGroup){
		Button btn=null;
		
		if(viewGroup!=null){
			btn=(Button) viewGroup.getChildAt(0);
		}
		
		return btn;
	}
	
	/**
	 * Applies the same rules as at construction. The container is the click target, and text gets
	 * the color and sidesTextSize in pixels. Empty text sets the size to 0, and the container
	 * becomes GONE only when the text is empty and d is null.
	 */
	private void setUpBtn(ViewGroup viewGroup,String text,Drawable d,ColorStateList color)
	{
		if(viewGroup!=null)
		{
			viewGroup.setOnClickListener(this);
			
			Button btn=getBtn(viewGroup);
			
			if(btn!=null)
			{
				if(!TextUtils.isEmpty(text))
				{
					btn.setText(text);
					btn.setTextColor(color);
					btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, sidesTextSize);
				}
				else
				{
					btn.setTextSize(0);
				}
				if(d!=null)
				{	
					btn.setBackgroundDrawable(d);
				}
			
				// hide the container when there is neither text nor background
				if(TextUtils.isEmpty(text) && d==null)
				{
					viewGroup.setVisibility(View.GONE);
				}
				else
				{
					viewGroup.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private void adjustButtonSize(Button btn,int MaxHeight)
	{
		Drawable drawable= btn.getBackground();
		if(drawable!=null)
		{
			
			int drWidth= drawable.getIntrinsicWidth();
			int drHeight= drawable.getIntrinsicHeight();
			
			// scale down proportionally to fit the maximum height
			if(drHeight>MaxHeight)
			{
				float r=(float)drHeight/(float)MaxHeight;
				
				int w=(int) (drWidth/r);
				int h=(int) (drHeight/r);
			
				ViewGroup.LayoutParams lp= btn.getLayoutParams();
				lp.width=w;
				lp.height=h;
				btn.setLayoutParams(lp);
			}
		}
	}
	
	
	public OnTitleClickListener getOnTitleClickListener()
	{
		return onTitleClickListener;
	}


	public void setOnTitleClickListener(OnTitleClickListener onTitleClickListener)
	{
		this.onTitleClickListener=onTitleClickListener;
	}
	
	@Override
	public void onClick(View v) {
		// Each container id maps to one callback: lyLeft gives OnLeftClick(0), lyRight gives
		// onRightClick(0) and lyRight2 gives onRightClick(1). These match the indices of
		// rightlyArr.
		switch(v.getId())
		{
			case R.id.lyLeft:
				if(onTitleClickListener!=null)
				{
					onTitleClickListener.OnLeftClick(0);
				}
				break;
			case R.id.lyRight:
				if(onTitleClickListener!=null)
				{
					onTitleClickListener.onRightClick(0);
				}
				break;
			case R.id.lyRight2:
				if(onTitleClickListener!=null)
				{
					onTitleClickListener.onRightClick(1);
				}
				break;
		}
		
	}
	
	public interface OnTitleClickListener
	{
		void OnLeftClick(int index);
		void onRightClick(int index);
	}

	/**
	 * INVISIBLE, unlike the GONE used by setUpBtn, keeps the right container's space in the
	 * layout.
	 */
	public void setRightInShow(){
		lyRight.setVisibility(View.INVISIBLE);
	}
	
	public void setRightShow(){
		lyRight.setVisibility(View.VISIBLE);
	}
	/**
	 * Works on the first right button only. Throws NullPointerException if lyRight has no child.
	 */
	public void setRightText(String string){
		Button textView = getRightButton(0);
		textView.setText(string);
	}
	public String getRightText(){
		Button textView = getRightButton(0);
		return textView.getText().toString();
	}
}
