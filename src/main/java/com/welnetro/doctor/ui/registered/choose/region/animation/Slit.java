/*
 * Opens the view about its Y axis from edge-on, pausing near 88 degrees before turning flat, while
 * it scales from zero to full size and fades in through fixed steps over 1.5 times the duration.
 */
package com.welnetro.doctor.ui.registered.choose.region.animation;

import android.animation.ObjectAnimator;
import android.view.View;

public class Slit extends BaseEffects{

  @Override
  protected void setupAnimation(View view) {
    getAnimatorSet().playTogether(
        ObjectAnimator.ofFloat(view, "rotationY", 90, 88,88,45,0).setDuration(mDuration),
        ObjectAnimator.ofFloat(view, "alpha", 0, 0.4f,0.8f,1).setDuration(mDuration * 3 / 2),
        ObjectAnimator.ofFloat(view, "scaleX", 0, 0.5f,0.9f,0.9f,1).setDuration(mDuration),
        ObjectAnimator.ofFloat(view, "scaleY", 0, 0.5f,0.9f,0.9f,1).setDuration(mDuration)
    );
  }
}
