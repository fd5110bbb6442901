package cydeza.xxhdvideoplayer.VideoPlayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds property animations of one view, and of more with andAnimate, that run together when
 * end(...) or start(...) is called.
 */
public class ViewAnimator {
  private final View mFirstView;
  private View mView;
  private final List<Animator> mAnimators = new ArrayList<>();
  /**
   * Index in mAnimators of the first animation of mView: duration applies from there on.
   */
  private int mViewStart;

  private ViewAnimator(View view) {
    mFirstView = view;
    mView = view;
  }

  public static ViewAnimator of(View view) {
    return new ViewAnimator(view);
  }

  /**
   * Starts a new set of animations, on the first view.
   */
  public ViewAnimator animate() {
    mAnimators.clear();
    mViewStart = 0;
    mView = mFirstView;
    return this;
  }

  /**
   * What follows animates view, together with the views before it.
   */
  public ViewAnimator andAnimate(View view) {
    mViewStart = mAnimators.size();
    mView = view;
    return this;
  }

  public ViewAnimator translationY(float... values) {
    return property(View.TRANSLATION_Y, values);
  }

  public ViewAnimator alpha(float... values) {
    return property(View.ALPHA, values);
  }

  public ViewAnimator duration(long duration) {
    for (Animator animator : mAnimators.subList(mViewStart, mAnimators.size())) {
      animator.setDuration(duration);
    }
    return this;
  }

  /**
   * Runs the animations; the listener hears when they have ended.
   */
  public void end(final Listeners.End listener) {
    run(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        listener.onEnd();
      }
    });
  }

  /**
   * Runs the animations; the listener hears when they start.
   */
  public void start(final Listeners.Start listener) {
    run(new AnimatorListenerAdapter() {
      @Override public void onAnimationStart(Animator animation) {
        listener.onStart();
      }
    });
  }

  /**
   * Calls the listener once the first view has been laid out, at once if it already has a size.
   */
  public void waitForSize(final Listeners.Size listener) {
    if (mFirstView.getWidth() > 0 || mFirstView.getHeight() > 0) {
      listener.onSize(this);
      return;
    }
    mFirstView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override public void onGlobalLayout() {
        mFirstView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        listener.onSize(ViewAnimator.this);
      }
    });
  }

  private ViewAnimator property(Property<View, Float> property, float... values) {
    mAnimators.add(ObjectAnimator.ofFloat(mView, property, values));
    return this;
  }

  private void run(Animator.AnimatorListener listener) {
    AnimatorSet set = new AnimatorSet();
    set.playTogether(mAnimators);
    set.addListener(listener);
    set.start();
  }

  public interface Listeners {
    interface End {
      void onEnd();
    }

    interface Start {
      void onStart();
    }

    interface Size {
      void onSize(ViewAnimator animator);
    }
  }
}
