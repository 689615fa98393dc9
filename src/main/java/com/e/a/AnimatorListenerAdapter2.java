/*
 * Empty versions of all three listener callbacks, so a subclass overrides only the events it
 * needs.
 */
package com.e.a;

@SuppressWarnings("EmptyMethod")
public abstract class AnimatorListenerAdapter2 implements Animator2.AnimatorListener {
    @Override
    public void onAnimationEnd(Animator2 animation) {
    }
    @Override
    public void onAnimationCancel(Animator2 animation) {
    }
    @Override
    public void onAnimationStart(Animator2 animation) {
    }
}
