package com.pririvik.playeryoutube.helper;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Builds the fade-in with which the jump buttons appear.
 */
public class AnimationFactory {
	public Animation createAnimation() {
		Animation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(300);
		return animation;
	}
}
