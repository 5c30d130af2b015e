/*
 * Turns the view in from edge-on about its Y axis while sliding it from 300 pixels left into
 * place, and fades it in over 1.5 times that duration.
 */
package com.welnetro.doctor.ui.registered.choose.region.animation;

import android.animation.ObjectAnimator;
import android.view.View;

public class RotateLeft extends BaseEffects{

  @Override
  protected void setupAnimation(View view) {
    getAnimatorSet().playTogether(
        ObjectAnimator.ofFloat(view, "rotationY", 90, 0).setDuration(mDuration),
        ObjectAnimator.ofFloat(view, "translationX", -300, 0).setDuration(mDuration),
        ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration * 3 / 2)
    );
  }
}
