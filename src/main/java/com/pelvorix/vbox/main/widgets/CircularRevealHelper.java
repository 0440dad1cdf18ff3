/*
 * Plays circular reveal animations in two forms. ViewCircularReveal grows or shrinks a view's own
 * clip circle and leaves the view VISIBLE or INVISIBLE. ActivityCircularReveal floods the window
 * with an overlay that spreads from a target view, notifies a listener, then shrinks the overlay
 * away after a delay. Both are made through the static factories and set up with chained setters
 * before start. Static defaults for durations and overlay color are read when each object is
 * built, and below Lollipop both forms skip the animation and report completion at once.
 */
package com.pelvorix.vbox.main.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

public class CircularRevealHelper {
  public static final long DEFAULT_DURATION = 618;
  public static final int DEFAULT_STYLE = 0;
  /**
   * These stay null until setDefaults runs, and the getters then fall back to DEFAULT_DURATION
   * (618 ms) and android.R.color.white.
   */
  private static Long durationIn;
  private static Long durationOut;
  private static Integer defaultColor;

  private static long getDurationIn() {
    return durationIn != null ? durationIn : DEFAULT_DURATION;
  }

  private static long getDurationOut() {
    return durationOut != null ? durationOut : DEFAULT_DURATION;
  }

  private static int getDefaultColor() {
    // The value is later handed to ImageView.setImageResource, so it is a resource id, not an ARGB
    // color.
    return defaultColor != null ? defaultColor : android.R.color.white;
  }

  public static ViewCircularReveal show(View view) {
    return new ViewCircularReveal(view, true);
  }

  public static ViewCircularReveal hide(View view) {
    return new ViewCircularReveal(view, false);
  }

  public static ActivityCircularReveal revealActivity(Activity activity, View view) {
    return new ActivityCircularReveal(activity, view);
  }

  /**
   * Only objects created afterwards see the new values, because each builder copies the defaults
   * in its field initializers.
   */
  public static void setDefaults(long durationIn, long durationOut, int defaultColor) {
    CircularRevealHelper.durationIn = durationIn;
    CircularRevealHelper.durationOut = durationOut;
    CircularRevealHelper.defaultColor = defaultColor;
  }

  @SuppressLint("NewApi")
  public static class ActivityCircularReveal {
    private Activity activity;
    private View target;

    private float radius = 0;
    private int color = getDefaultColor();
    /**
     * When null, start derives a duration from how far the circle must travel. The derived value
     * is stored here, so another start on the same object reuses it.
     */
    private Long duration;
    private int exitAnim = android.R.anim.fade_out, enterAnim = android.R.anim.fade_in;

    private RevealEndListener listener;

    public ActivityCircularReveal(Activity activity, View target) {
      this.activity = activity;
      this.target = target;
    }

    public ActivityCircularReveal setRadius(float radius) {
      this.radius = radius;
      return this;
    }

    public ActivityCircularReveal setColor(int color) {
      this.color = color;
      return this;
    }

    public ActivityCircularReveal setDuration(long duration) {
      this.duration = duration;
      return this;
    }

    public ActivityCircularReveal setTransition(int enter, int exit) {
      this.enterAnim = enter;
      this.exitAnim = exit;
      return this;
    }

    /**
     * Every exit path reaches onRevealFinished: the pre-Lollipop path, each failure, and the
     * normal path once the overlay covers the window. On the normal path this happens before
     * overridePendingTransition and the delayed shrink.
     */
    public void start(RevealEndListener listener) {
      this.listener = listener;
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        onRevealFinished();
        return;
      }
      //锁定目标View的中心点
      int[] location = new int[2];
      target.getLocationInWindow(location);
      final int centerX = location[0] + target.getWidth() / 2;
      final int centerY = location[1] + target.getHeight() / 2;
      //创建用于揭示动画的占位ImageView
      final ImageView imageView = new ImageView(activity);
      imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      imageView.setImageResource(this.color);
      final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
      //这里将ImageView 的尺寸锁定为DecorView的尺寸
      final int width = decor.getWidth();
      final int height = decor.getHeight();
      // Adding the overlay to the decor view puts it above all content. Its size is the decor's
      // current size, which is 0 before layout.
      decor.addView(imageView, width, height);
      //计算该View显示的半径
      final int right = width - centerX;
      final int bottom = height - centerY;
      final int widthDistance = Math.max(centerX, right);
      final int heightDistance = Math.max(centerY, bottom);
      // The end radius reaches the farthest corner from the center. For example, a 1080x1920 decor
      // with the target centered at (540, 960) gives distances 540 and 960, so
      // sqrt(540*540+960*960) is 1101.45, cast to 1101, plus 1 gives 1102.
      final int endRadius = (int) Math.sqrt(widthDistance * widthDistance + heightDistance * heightDistance) + 1;
      Animator reveal;
      try {
        reveal = ViewAnimationUtils.createCircularReveal(imageView, centerX, centerY, radius, endRadius);
        //计算对角线长度作为总距离，以此计算动画持续时间
        int totalDistance = (int) Math.sqrt(width * width + height * height) + 1;
        if (duration == null) {
          //当前距离占总长度比例的平方根，乘上总的Duration作为动画的Duration
          duration = (long) (getDurationOut() * Math.sqrt(endRadius * 1.0D / totalDistance));
        }
      } catch (Exception e) {
        e.printStackTrace();
        onRevealFinished();
        return;
      }
      final long sureDuration;
      final long shortDuration;
      try {
        sureDuration = duration;
        // The expanding circle runs at 90 percent of the duration (437 becomes 393 ms), while the
        // later shrink uses the full duration.
        shortDuration = (long) (sureDuration * 0.9);
      } catch (Exception e) {
        e.printStackTrace();
        onRevealFinished();
        return;
      }
      try {
        reveal.setDuration(shortDuration);
        reveal.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            onRevealFinished();
            activity.overridePendingTransition(enterAnim, exitAnim);
            // The overlay keeps covering the window for 1000 ms. After that, unless the activity
            // is finishing, it shrinks back to the start radius and is removed from the decor on
            // both the success path and the failure path.
            target.postDelayed(new Runnable() {
              @Override
              public void run() {
                //Activity 已经finish则不再执行
                if (activity.isFinishing()) {
                  return;
                }
                try {
                  Animator revealFinish = ViewAnimationUtils.createCircularReveal(imageView, centerX, centerY, endRadius, radius);
                  revealFinish.setDuration(sureDuration);
                  revealFinish.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                      super.onAnimationEnd(animation);
                      try {
                        decor.removeView(imageView);
                      } catch (Exception e) {
                        e.printStackTrace();
                      }
                    }
                  });
                  revealFinish.start();
                } catch (Exception e) {
                  e.printStackTrace();
                  try {
                    decor.removeView(imageView);
                  } catch (Exception e1) {
                    e1.printStackTrace();
                  }
                }
              }
            }, 1000);
          }
        });
        reveal.start();
      } catch (Exception e) {
        e.printStackTrace();
        onRevealFinished();
      }
    }

    private void onRevealFinished() {
      listener.onFinished();
    }
  }

  public interface RevealEndListener {
    void onFinished();
  }

  @SuppressLint("NewApi")
  public static class ViewCircularReveal {
    private View view;
    private View anchorView;

    /**
     * Boxed so that null can mean "compute from the view size". The constructor fixes only the
     * collapsed end at 0: the start for a show, the end for a hide.
     */
    private Float startRadius, endRadius;
    private long duration = getDurationIn();
    private RevealEndListener listener;

    private boolean showOnEnd;

    public ViewCircularReveal(View view, boolean showOnEnd) {
      this.view = view;
      this.showOnEnd = showOnEnd;
      if (showOnEnd) {
        this.startRadius = 0f;
      } else {
        this.endRadius = 0f;
      }
    }

    public ViewCircularReveal setAnchor(View view) {
      this.anchorView = view;
      return this;
    }

    public ViewCircularReveal setStartRadius(float startRadius) {
      this.startRadius = startRadius;
      return this;
    }

    public ViewCircularReveal setEndRadius(float endRadius) {
      this.endRadius = endRadius;
      return this;
    }

    public ViewCircularReveal setDuration(long duration) {
      this.duration = duration;
      return this;
    }

    /**
     * startReveal overwrites whatever is set here, so start(), which passes null, drops it.
     */
    @Deprecated
    public ViewCircularReveal setListener(RevealEndListener listener) {
      this.listener = listener;
      return this;
    }

    public void start() {
      startReveal(null);
    }

    public void startReveal(RevealEndListener listener) {
      this.listener = listener;

      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        finish();
        return;
      }

      int startX;
      int startY;
      int radius;

      if (anchorView != null) {
        //锁定目标View的中心点
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        final int centerX = location[0] + anchorView.getWidth() / 2;
        final int centerY = location[1] + anchorView.getHeight() / 2;
        //将锚点中心限制在该View的范围内
        location = new int[2];
        view.getLocationInWindow(location);
        final int left = location[0];
        final int top = location[1];
        final int right = left + view.getWidth();
        final int bottom = top + view.getHeight();
        // The anchor center is clamped into the view's bounds. For example, a 400x300 view at
        // (100, 200) with the anchor center at (50, 350) clamps x to 100, so the circle starts at
        // local (0, 150). Then dx is 400, dy is 150, and sqrt(160000+22500) is 427.2, giving a
        // radius of 428.
        final int x = Math.min(Math.max(left, centerX), right);
        final int y = Math.min(Math.max(top, centerY), bottom);
        final int width = view.getWidth();
        final int height = view.getHeight();
        startX = x - left;
        startY = y - top;
        //计算该View显示的半径
        final int dx = Math.max(startX, width - startX);
        final int dy = Math.max(startY, height - startY);
        radius = (int) Math.sqrt(dx * dx + dy * dy) + 1;
      } else {
        // Without an anchor, the center is the view's own center in view-local coordinates.
        // The radius is the full diagonal plus 1: 300x400 gives 501.
        startX = view.getWidth() / 2;
        startY = view.getHeight() / 2;
        final int width = view.getWidth();
        final int height = view.getHeight();
        radius = (int) Math.sqrt(width * width + height * height) + 1;
      }

      // Only the end that is still null gets the computed radius. It is stored in the field, so
      // reusing the object keeps it even if the view is later resized.
      if (showOnEnd && endRadius == null) {
        endRadius = radius + 0f;
      } else if (!showOnEnd && startRadius == null) {
        startRadius = radius + 0f;
      }

      try {
        Animator reveal = ViewAnimationUtils.createCircularReveal(view, startX, startY, startRadius, endRadius);
        // The view is made visible before animating in both modes, so a hiding view, or an
        // INVISIBLE view being shown, is drawn while the circle changes.
        view.setVisibility(View.VISIBLE);
        reveal.setDuration(duration);
        reveal.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            finish();
          }
        });
        reveal.start();
      } catch (Exception e) {
        e.printStackTrace();
        finish();
      }
    }

    /**
     * Sets the final visibility whether the animation ran, failed or was skipped below Lollipop,
     * then notifies the listener if there is one.
     */
    private void finish() {
      if (showOnEnd) {
        view.setVisibility(View.VISIBLE);
      } else {
        view.setVisibility(View.INVISIBLE);
      }
      if (listener != null) {
        listener.onFinished();
      }
    }
  }
}
