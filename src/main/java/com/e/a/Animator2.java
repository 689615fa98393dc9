/*
 * Base type for animations that keeps an optional list of start, end and cancel listeners and can
 * copy itself with its own listener list. Subclasses must supply setInterpolator, while start and
 * setTarget do nothing here. The listener list stays null until the first addListener and returns
 * to null when the last listener is removed, so getListeners can return null.
 */
package com.e.a;

import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * 属性动画
 *
 */
@SuppressWarnings("ALL")
public abstract class Animator2 implements Cloneable {

    ArrayList<AnimatorListener> listeners = null;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @SuppressWarnings("EmptyMethod")
    public void start() {
    }

    public void addListener(AnimatorListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<AnimatorListener>();
        }
        listeners.add(listener);
    }

    public void removeListener(AnimatorListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
        if (listeners.size() == 0) {
            listeners = null;
        }
    }

    public ArrayList<AnimatorListener> getListeners() {
        return listeners;
    }

    public Animator2 copy() {
        try {
            // super.clone makes a shallow copy, so the listener list is rebuilt below; without
            // that, the original and the copy would share one list and adding to either would
            // change both.
            final Animator2 clone = (Animator2) super.clone();
            if (this.listeners != null) {
                final ArrayList<AnimatorListener> oldListeners = this.listeners;
                clone.listeners = new ArrayList<AnimatorListener>();
                final int numListeners = oldListeners.size();
                for (int i = 0; i < numListeners; ++i) {
                    clone.listeners.add(oldListeners.get(i));
                }
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            // Not expected, since the class implements Cloneable.
            throw new AssertionError();
        }
    }

    @SuppressWarnings("EmptyMethod")
    public void setTarget(Object target) {
    }

    public abstract void setInterpolator(Interpolator interpolator);

    public interface AnimatorListener {
        public void onAnimationStart(Animator2 animation);

        public void onAnimationEnd(Animator2 animation);

        public void onAnimationCancel(Animator2 animation);
    }
}
