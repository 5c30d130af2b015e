/*
 * Builds a title bar with one left button, one right button and a two-option radio group between
 * them, all styled from TitleView2 XML attributes with resource defaults. Every constructor goes
 * to init, which reads the attributes, inflates the layout, moves any background onto the inner
 * container, styles each side through setUpBtn and the radio group through setRadioGroup, and then
 * checks the stored index. Clicks on the side containers and changes in the radio group go to one
 * OnTitleRadioClickListener. checkIndex holds the selected option and is written both by
 * setChecked and by the radio listener.
 */
package com.welnetro.doctor.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.ViewAttacher;

public class TitleView2 extends RelativeLayout implements View.OnClickListener{
	
	private RadioGroup radiogroup;
	
	private RadioButton radioLeft;
	private RadioButton radioRight;
	private RelativeLayout lyTitleContent;
	private RelativeLayout lyLeft;
	private RelativeLayout lyRight;
	
	/**
	 * The one receiver for side clicks and radio changes; it may stay null, and every call site
	 * checks it first.
	 */
	private OnTitleRadioClickListener onTitleClickListener;
	
	private float sidesTextSize;
	
	private ColorStateList defaultColor1;
	private ColorStateList defaultColor2;
	
	/**
	 * Each array holds just one container, so getLeftButton and getRightButton accept only index
	 * 0; any other index throws ArrayIndexOutOfBoundsException.
	 */
	private RelativeLayout[] leftlyArr;
	private RelativeLayout[] rightlyArr;
	
	
	/**
	 * Selected radio option: 0 is the left button and 1 the right. It starts at 0, may be replaced
	 * by the styled attribute in init, and keeps whatever setChecked was last given, even when no
	 * button matches it.
	 */
	private  int checkIndex = 0;
	
	public TitleView2(Context context) {
		super(context);
		init(null, 0);
	}

	public TitleView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public TitleView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void init(AttributeSet attrs, int defStyle) {
		// Fallbacks are read before the styled attributes: both side texts share one color, the
		// radio texts get another, and sidesTextSize is a pixel size later applied only to side
		// buttons that have text.
		Resources r = getContext().getResources();
		defaultColor1 = r.getColorStateList(R.color.color_title_sides_1);
		defaultColor2 = r.getColorStateList(R.color.color_radiobutton);
		sidesTextSize = r.getDimension(R.dimen.font16);
		
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TitleView2,
				defStyle, 0);

		// Attributes are read by their position in the TitleView2 styleable array, so these
		// indices must stay in step with that declaration; index 0, the checked option, is read
		// last.
		String leftText=a.getString(1);
		String rightText=a.getString(2);
		
		
		String strRadText1=a.getString(3);
		String strRadText2=a.getString(4);
		
		
		
		Drawable dLeft = null;
		if (a.hasValue(5)) {
			dLeft = a.getDrawable(5);
			dLeft.setCallback(this);
		} 
		
		Drawable dRight = null;
		if (a.hasValue(6)) {
			dRight = a.getDrawable(6);
			dRight.setCallback(this);
		}
		// The side drawables stay null when unset so their containers can be hidden, but the radio
		// drawables always fall back to a resource.
		Drawable setRDrawable = null;
		if (a.hasValue(7)) {
			setRDrawable=a.getDrawable(7);
			setRDrawable.setCallback(this);
		}else {
			setRDrawable = r.getDrawable(R.drawable.frame);
		}
		
		Drawable radLeft = null;
		if (a.hasValue(8)) {
			radLeft = a.getDrawable(8);
			radLeft.setCallback(this);
		}else {
			radLeft = r.getDrawable(R.drawable.btn_patient_selector);
		}
		Drawable radRight = null;
		if (a.hasValue(9)) {
			radRight = a.getDrawable(9);
			radRight.setCallback(this);
		}else{
			radRight = r.getDrawable(R.drawable.btn_group_selector);
		}
		
		ColorStateList colorLeft;
		if (a.hasValue(10)) {
			colorLeft = a.getColorStateList(10);
		} else {
			colorLeft = defaultColor1;
		}
		
		ColorStateList colorRight;
		if (a.hasValue(11)) {
			colorRight = a.getColorStateList(11);
		} else {
			colorRight = defaultColor1;
		}
		
		ColorStateList colorRadio;
		if (a.hasValue(12)) {
			colorRadio = a.getColorStateList(12);
		} else {
			colorRadio = defaultColor2;
		}
		// When the attribute is missing, the current checkIndex of 0 is kept.
		checkIndex=a.getInteger(0, checkIndex);

		// All values are copied out before recycle, since the TypedArray must not be used
		// afterwards.
		a.recycle();
		
   	 	// Inflation must come first, because the steps below use lyTitleContent, the side
   	 	// containers and the radio views.
   	 	LayoutInflater.from(getContext()).inflate(R.layout.view_title2, this,true);
      	ViewAttacher.attach(this, this);
   	 	
		// move the view's own background onto the inner title container
		if(getBackground()!=null)
		{
       		Drawable bg=getBackground();
       		// setBackground exists only from JELLY_BEAN, so older versions use the deprecated
       		// setBackgroundDrawable. Clearing this view's background first keeps the drawable from
       		// being drawn twice.
       		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
       			this.setBackgroundDrawable(null);
       			lyTitleContent.setBackgroundDrawable(bg);
   	        } else {
   	        	this.setBackground(null);
   	        	lyTitleContent.setBackground(bg);
   	        }
       		
		}
		
		leftlyArr=new RelativeLayout[]{lyLeft};
		rightlyArr=new RelativeLayout[]{lyRight};
		
		setUpBtn(lyLeft,leftText,dLeft,colorLeft,false);
		setUpBtn(lyRight,rightText,dRight,colorRight,false);
		
		setRadioGroup(setRDrawable, radLeft, radRight, colorRadio, strRadText1, strRadText2);

		// This runs after setRadioGroup has installed radioListener, so checking a button here
		// also passes through that listener. A listener set later by setOnTitleRadioClickListener
		// is not told about this first selection.
		setChecked(checkIndex);
	}
	
	/**
	 * Precondition: rBg must be a BitmapDrawable, or the cast below throws ClassCastException. The
	 * group is sized and given its background only if it exists, and each radio button always gets
	 * its background. A button gets the label and the shared color only when its label is
	 * non-empty.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	private void setRadioGroup(Drawable rBg ,Drawable dLeft, Drawable dRight,ColorStateList color,String strLeft,String strRight){
		if(radiogroup!=null){
			int h=0,w=0;
			// size the group to the background bitmap
			BitmapDrawable bd=(BitmapDrawable)rBg;
			Bitmap bitmap=bd.getBitmap();
			h=bitmap.getHeight();
			w=bitmap.getWidth();
			// The group is resized only when both dimensions are positive. For example, a 240 by
			// 60 bitmap makes the group 240 px wide and 60 px high, while a zero dimension keeps
			// the inflated size.
			if(h>0&&w>0){
				android.widget.RelativeLayout.LayoutParams rp=(android.widget.RelativeLayout.LayoutParams) radiogroup.getLayoutParams();
				rp.height=h;
				rp.width=w;
				radiogroup.setLayoutParams(rp);
			}
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
	            radiogroup.setBackgroundDrawable(rBg);
			}else{
				radiogroup.setBackground(rBg);
			}
			radiogroup.setOnCheckedChangeListener(radioListener);
		}
		if(radioLeft!=null){
			// An empty label leaves the inflated text and its color untouched.
			if(!TextUtils.isEmpty(strLeft)){
				radioLeft.setText(strLeft);
				radioLeft.setTextColor(color);
			}
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
				radioLeft.setBackgroundDrawable(dLeft);
			}else{
				radioLeft.setBackground(dLeft);
			}
		}
		if(radioRight!=null){
			if(!TextUtils.isEmpty(strRight)){
				radioRight.setText(strRight);
				radioRight.setTextColor(color);
			}
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
				radioRight.setBackgroundDrawable(dRight);
			}else{
				radioRight.setBackground(dRight);
			}
		}
	}
	
	/**
	 * Only 0 and 1 check a button, and only when that button exists. Any other value, such as 2,
	 * is still stored and later returned by getCheckedIndex. When radioListener is installed,
	 * checking a button fires it, and it sets checkIndex to the same value before this method
	 * does.
	 */
	public void setChecked(int index){
		if(index==0&&radioLeft!=null){
			radioLeft.setChecked(true);
		}else if(index==1&&radioRight!=null){
			radioRight.setChecked(true);
		}
		checkIndex=index;
	}
	
	public int getCheckedIndex(){
		return checkIndex;
	}
	
	public Button getLeftButton(int index)
	{
		return getBtn(leftlyArr[index]);
	}
	public Button getRightButton(int index)
	{
		return getBtn(rightlyArr[index]);
	}

	
	/**
	 * Returns the container's first child as a Button, or null when the container is null or has
	 * no children. A first child of another type throws ClassCastException.
	 */
	private Button getBtn(ViewGroup viewGroup){
		Button btn=null;
		
		if(viewGroup!=null){
			btn=(Button) viewGroup.getChildAt(0);
		}
		
		return btn;
	}
	
	/**
	 * The container, not the button, becomes the click target, so onClick sees the container's id.
	 * With text, the button gets the text, the given color and sidesTextSize in pixels; without
	 * text its size becomes 0 so inflated text takes no room. A null drawable keeps the existing
	 * background. The container is hidden only when the text is empty and d is null, so an icon
	 * with no label stays visible.
	 */
	private void setUpBtn(ViewGroup viewGroup,String text,Drawable d,ColorStateList color,boolean neddShowColor)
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
			
				ViewGroup.LayoutParams lp= btn.getLayoutParams();
				lp.width=drWidth;
				lp.height=drHeight;
				btn.setLayoutParams(lp);
		}
	}
	
	
	public void setOnTitleRadioClickListener(OnTitleRadioClickListener onTitleClickListener)
	{
		this.onTitleClickListener=onTitleClickListener;
	}
	
	@Override
	public void onClick(View v) {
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
		}
		
	}
	
	/**
	 * OnLeftClick and onRightClick come from onClick. OnRadioClick comes from radioListener, with
	 * 0 for the left option and 1 for the right.
	 */
	public interface OnTitleRadioClickListener
	{
		void OnLeftClick(int index);
		void onRightClick(int index);
		void OnRadioClick(int index);
	}

	RadioGroup.OnCheckedChangeListener radioListener=new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(group==radiogroup){
				if(radioLeft!=null&&checkedId==radioLeft.getId()){
					if(onTitleClickListener!=null)
					{
						onTitleClickListener.OnRadioClick(0);
					}
					checkIndex=0;
				}else if(radioRight!=null&&checkedId==radioRight.getId()){
					if(onTitleClickListener!=null)
					{
						onTitleClickListener.OnRadioClick(1);
					}
					checkIndex=1;
				}
			}
			
		}

	};
	
}
