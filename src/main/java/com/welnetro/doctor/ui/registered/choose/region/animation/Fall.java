/*
 * Entrance effect that shrinks the view from double size to normal while it fades in, with the
 * fade lasting 1.5 times as long as the scaling.
 */
package com.welnetro.doctor.ui.registered.choose.region.animation;

import android.animation.ObjectAnimator;
import android.view.View;

public class Fall extends BaseEffects{

  @Override
  protected void setupAnimation(View view) {
    getAnimatorSet().playTogether(
        ObjectAnimator.ofFloat(view, "scaleX", 2, 1.5f, 1).setDuration(mDuration),
        ObjectAnimator.ofFloat(view, "scaleY", 2, 1.5f, 1).setDuration(mDuration),
        ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration * 3 / 2)
    );
  }
}
