/*
 * A FrameLayout that switches between its own content children and a loading view it inflates
 * itself. Views it creates are recorded in stateView so addView can tell them apart from content,
 * and any other child that is added becomes currentContentView. switchToLoading lays the loading
 * view on top; switchToContent removes it and shows only the remembered content child.
 */
package com.welnetro.doctor.ui.registered;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welnetro.doctor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据呈现状态容器
 *
 */
public class LoadingView  extends FrameLayout{

    private static int STATE_LOADING = 0;
    private static int STATE_CONTENT = 1;
    /**
     * getState returns STATE_LOADING (0) or STATE_CONTENT (1) as set by the switch methods, or any
     * value passed to setState.
     */
    private int state = STATE_CONTENT;
    private View currentContentView;
    private List<View> stateView = new ArrayList<>();
    private View viewEmpty,viewErr,viewLoading;
    private AnimationDrawable loadingAnimation;
    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    public LoadingView(Context context) {
        this(context,null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (!stateView.contains(child)) {
            // Takes the last child after the add, which is the new child when it is appended at
            // the end. State views are skipped, so showing the loading view never replaces the
            // remembered content.
            currentContentView = getChildAt(getChildCount()-1);
        }
    }


    /**
     * 显示状态view,只移除之前添加的状态view
     * @param v
     */
    private void switchToStateView(View v) {
        if (v != null) {
            int len = getChildCount();
            for (int i = 0; i < len; i++) {
                View child = getChildAt(i);
                if (stateView.contains(child)) {
                    removeView(child);
                    // Removing a child shifts the later ones down by one, so i and len step back
                    // to visit the child that moved into slot i. Example: with [content, loading],
                    // removing at i=1 leaves len 1 and ends the loop.
                    i--;
                    len--;
                }
            }
            // -1, -1 is MATCH_PARENT, so the state view covers the container and, being added
            // last, is drawn above the content.
            LayoutParams lp = new LayoutParams(-1, -1);
            lp.gravity = Gravity.CENTER;
            addView(v, lp);
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示内容view，隐藏其它view
     * @param v
     */
    public void switchToContentView(View v) {
        if (v != null) {
            int len = getChildCount();
            for (int i = 0; i < len; i++) {
                View child = getChildAt(i);
                if (child == v){
                    child.setVisibility(View.VISIBLE);
                    currentContentView = child;
                }else{
                    // Other children are made INVISIBLE and state views are removed. If v is not a
                    // direct child, every child is hidden and currentContentView stays unchanged.
                    child.setVisibility(View.INVISIBLE);
                }
                if (stateView.contains(child)) {
                    removeView(child);
                    i--;
                    len--;
                }
            }
        }
    }
    /**
     * 使得指定的Id元素显示，其它元素隐藏
     * @param id
     */
    public void switchTo(int id){
        View v = findViewById(id);
        if(v!=null){
            switchToContentView(v);
        }
    }

    public void switchToLoading() {
        state = STATE_LOADING;
        // The loading view is inflated, registered and its animation started only on the first
        // call; later calls reuse it.
        if (viewLoading == null) {
            viewLoading = View.inflate(getContext(), R.layout.loading_view_loading,null);
            ImageView imageView = (ImageView)viewLoading.findViewById(R.id.imageViewAnim);
            loadingAnimation = (AnimationDrawable)imageView.getBackground();
            // Setting a click listener, even null, makes the view clickable, so the overlay takes
            // touches that would otherwise reach the content. It joins stateView before
            // switchToStateView adds it, so addView does not treat it as content.
            viewLoading.setOnClickListener(null);
            stateView.add(viewLoading);
            loadingAnimation.start();
        }
        switchToStateView(viewLoading);
    }


    public void switchToContent() {
        state = STATE_CONTENT;
        switchToContentView(currentContentView);
    }

    /**
     * 得到当前最上方的可见view，没有则返回null
     * @return
     */
    public View getVisibileChild(){
        int count = getChildCount();
        View v = null;
        for (int i = count-1;i>=0;i--){
            v = getChildAt(i);
            if(v.getVisibility() == View.VISIBLE)
                return v;
        }
        return null;
    }


    public int getState() {
        return state;
    }

    public void setState(int state){
        this.state  = state;
    }
}
