/*
 * Jerks the view sideways through keyframes that alternate between near zero and 25 pixels left or
 * right, ending at zero.
 */
package com.welnetro.doctor.ui.registered.choose.region.animation;

import android.animation.ObjectAnimator;
import android.view.View;

public class Shake extends BaseEffects {

  @Override
  protected void setupAnimation(View view) {
    getAnimatorSet().playTogether(
        ObjectAnimator.ofFloat(view, "translationX", 0, 0.1f,-25,0.26F,25,0.42F,-25,0.58F,25,0.74F,-25,0.9F,1,0).setDuration(mDuration)
    );
  }
}
