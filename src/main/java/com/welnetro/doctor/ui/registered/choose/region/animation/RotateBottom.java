/*
 * Swings the view up from edge-on about its X axis while sliding it 300 pixels up into place, and
 * fades it in over 1.5 times that duration.
 */
package com.welnetro.doctor.ui.registered.choose.region.animation;

import android.animation.ObjectAnimator;
import android.view.View;

public class RotateBottom extends BaseEffects{

  @Override
  protected void setupAnimation(View view) {
    getAnimatorSet().playTogether(
        ObjectAnimator.ofFloat(view, "rotationX", 90, 0).setDuration(mDuration),
        ObjectAnimator.ofFloat(view, "translationY", 300, 0).setDuration(mDuration),
        ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration * 3 / 2)
    );
  }
}
