/*
 * An ImageView that keeps a width-to-height ratio taken from XML attributes or from the setters.
 * init reduces ratio_width and ratio_height to one float and also reads a ratio type and an
 * orientation. onMeasure then derives the free side from the kept side. The setters only store
 * values and do not request a new layout, so a change applies at the next measure pass.
 */
package com.welnetro.doctor.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welnetro.doctor.R;

public class RatioImageView extends ImageView {
    public static final int RATIO_TYPE_MIN = 0;
    public static final int RATIO_TYPE_FIXED = 1;

    public static final int FIXED_ORIENTATION_VERTICAL = 0;
    public static final int FIXED_ORIENTATION_HORIZONTAL = 1;

    private float ratio = 1.0f;
    private int ratioType = RATIO_TYPE_MIN;
    private int fixedOrientation = FIXED_ORIENTATION_HORIZONTAL;

    public RatioImageView(Context context) {
        super(context);
        init(null, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public int getRatioType() {
        return ratioType;
    }

    public void setRatioType(int ratioType) {
        this.ratioType = ratioType;
    }

    public int getFixedOrientation() {
        return fixedOrientation;
    }

    public void setFixedOrientation(int fixedOrientation) {
        this.fixedOrientation = fixedOrientation;
    }

    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.RatioImageView, defStyle, 0);

        // getDimension returns pixels. The defaults 0 and 1 give ratio 0 when no width is set, and
        // the check below turns that into 1.
        float weight = a.getDimension(R.styleable.RatioImageView_ratio_width, 0);
        float height = a.getDimension(R.styleable.RatioImageView_ratio_height, 1);

        if (height != 0) {
            ratio = weight / height;
        } else {
            ratio = 1.0f;
        }

        if (ratio == 0) {
            ratio = 1.0f;
        }

        ratioType = a.getInt(R.styleable.RatioImageView_ratio_type, RATIO_TYPE_MIN);
        fixedOrientation = a
                .getInt(R.styleable.RatioImageView_fixed_orientation, FIXED_ORIENTATION_HORIZONTAL);

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A ratio of exactly 1 skips all adjustment and leaves the plain ImageView measurement in
        // place.
        if (ratio != 1.0f) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            // Any orientation or type value other than the named constants leaves the first
            // measurement unchanged.
            if (fixedOrientation == FIXED_ORIENTATION_HORIZONTAL) {
                // With horizontal orientation the width is kept. For example, ratio 2 and a
                // measured width of 300 give height 150.
                height = (int) (width / ratio);
                if (ratioType == RATIO_TYPE_FIXED) {
                    // FIXED sets the computed size directly, without passing it back through
                    // heightMeasureSpec.
                    setMeasuredDimension(width, height);
                } else if (ratioType == RATIO_TYPE_MIN) {
                    // MIN only raises the minimum height and then measures again, so the result
                    // still goes through the parent's measure spec.
                    this.setMinimumHeight(height);
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (fixedOrientation == FIXED_ORIENTATION_VERTICAL) {
                // Vertical orientation keeps the height and derives the width as height times
                // ratio, cut to int.
                width = (int) (height * ratio);
                if (ratioType == RATIO_TYPE_FIXED) {
                    setMeasuredDimension(width, height);
                } else if (ratioType == RATIO_TYPE_MIN) {
                    this.setMinimumWidth(width);
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }
}
