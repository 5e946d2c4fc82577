/*
 * Base ViewGroup for an action-bar-style toolbar that fades itself in and out and consumes touch
 * and hover events. animateVisibility cancels any running fade, stores the new one in animator and
 * gives the shared VisibilityListener the target visibility. The listener shows the view when a
 * fade starts and applies the target only if the fade ends without being canceled. While a fade is
 * pending, getAnimatedVisibility reports that target. On a configuration change the content height
 * is read again from the action bar style, and the presenter's count value is recalculated from
 * the screen size.
 */
package ui.toolbar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionMenuView;

import animation.AnimationFactory;
import animation.AnimationListener;
import animation.ViewAnimation;
import attrs.Styleables;
import dev.soldavo.android.telvavan.R;

public abstract class AnimatedToolbar extends ViewGroup {

    /**
     * A single listener is reused by every fade; each animateVisibility call overwrites its
     * target.
     */
    public final VisibilityListener listener = new VisibilityListener();
    /**
     * Wraps the context in the actionBarPopupTheme when that attribute resolves to a non-zero
     * resource; otherwise it is the view's own context.
     */
    public final Context popupContext;

    public int contentHeight;
    public androidx.appcompat.widget.a_2 menuPresenter;
    /**
     * Cleared only when a fade ends without being canceled.
     */
    public ViewAnimation animator;
    public ActionMenuView menuView;

    /**
     * Set when the base View declines a down or hover-enter, so the rest of that gesture skips the
     * base handler.
     */
    public boolean touchIntercepted;
    public boolean hoverIntercepted;

    public AnimatedToolbar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AnimatedToolbar(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        TypedValue outValue = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.actionBarPopupTheme, outValue, true) && outValue.resourceId != 0) {
            this.popupContext = new ContextThemeWrapper(context, outValue.resourceId);
            return;
        }
        this.popupContext = context;
    }

    public static int measureChildWidth(View view, int totalWidth, int heightSpec) {
        // Integer.MIN_VALUE is the AT_MOST mode, so the child can be at most totalWidth wide. The
        // return value is the width left over, floored at 0; e.g. a total of 300 and a child of
        // 120 gives 180.
        view.measure(MeasureSpec.makeMeasureSpec(totalWidth, Integer.MIN_VALUE), heightSpec);
        return Math.max(0, (totalWidth - view.getMeasuredWidth()) - 0);
    }

    /**
     * Centres the child vertically in the slot and returns the signed horizontal advance. E.g. a
     * child 40 wide and 24 tall in a 56-tall slot at top 0 gets top 16; the result is 40 for left
     * to right, and -40 for right to left, where x is the child's right edge.
     */
    public static int layoutChildHorizontally(View view, int x, int top, final int height, boolean isRtl) {
        int width = view.getMeasuredWidth();
        int heightChild = view.getMeasuredHeight();
        int topChild = ((height - heightChild) / 2) + top;
        if (isRtl) {
            view.layout(x - width, topChild, x, topChild + heightChild);
        } else {
            view.layout(x, topChild, x + width, topChild + heightChild);
        }
        return isRtl ? -width : width;
    }

    public int getAnimatedVisibility() {
        // Reports the target of the pending fade rather than the current visibility, which a
        // fade-out leaves visible until it ends.
        return this.animator != null ? this.listener.targetVisibility : getVisibility();
    }

    public int getContentHeight() {
        return this.contentHeight;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        TypedArray array = getContext().obtainStyledAttributes(null, Styleables.actionBar, R.attr.actionBarStyle, 0);
        // The styled dimension read here becomes the content height, with 0 when it is absent, and
        // setContentHeight requests a new layout.
        setContentHeight(array.getLayoutDimension(13, 0));
        array.recycle();
        androidx.appcompat.widget.a_2 presenter = this.menuPresenter;
        if (presenter != null) {
            Configuration presenterConfig = presenter.c.getResources().getConfiguration();
            int widthDp = presenterConfig.screenWidthDp;
            int heightDp = presenterConfig.screenHeightDp;
            // Number of action buttons that fit the current screen size
            presenter.q = presenterConfig.smallestScreenWidthDp <= 600 && widthDp <= 600
                    && (widthDp <= 960 || heightDp <= 720)
                    && (widthDp <= 720 || heightDp <= 960)
                    ? widthDp < 500 && (widthDp <= 640 || heightDp <= 480)
                    && (widthDp <= 480 || heightDp <= 640) ? widthDp >= 360 ? 3 : 2 : 4 : 5;
            androidx.appcompat.view.menu.f_2 menu = presenter.d;
            if (menu != null) {
                menu.p(true);
            }
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent motionEvent) {
        int action = motionEvent.getActionMasked();
        // Masked action 9 is hover enter, 10 is hover exit and 3 is cancel; each new hover enter
        // resets the flag.
        if (action == 9) {
            this.hoverIntercepted = false;
        }
        if (!this.hoverIntercepted) {
            boolean handled = super.onHoverEvent(motionEvent);
            if (action == 9 && !handled) {
                this.hoverIntercepted = true;
            }
        }
        if (action == 10 || action == 3) {
            this.hoverIntercepted = false;
        }
        // Returns true in every case, so hover events stop here instead of passing to views
        // underneath.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getActionMasked();
        // Masked action 0 is down, 1 is up and 3 is cancel; each new down clears the flag from the
        // last gesture.
        if (action == 0) {
            this.touchIntercepted = false;
        }
        if (!this.touchIntercepted) {
            boolean handled = super.onTouchEvent(motionEvent);
            if (action == 0 && !handled) {
                this.touchIntercepted = true;
            }
        }
        if (action == 1 || action == 3) {
            this.touchIntercepted = false;
        }
        // Returns true in every case, so touches are consumed and do not reach views behind the
        // toolbar.
        return true;
    }

    public void setContentHeight(int height) {
        this.contentHeight = height;
        requestLayout();
    }

    @Override
    public void setVisibility(int visibility) {
        // Setting the visibility the view already has leaves a running fade untouched.
        if (visibility != getVisibility()) {
            ViewAnimation current = this.animator;
            if (current != null) {
                current.cancel();
            }
            super.setVisibility(visibility);
        }
    }

    public final ViewAnimation animateVisibility(int visibility, long duration) {
        ViewAnimation current = this.animator;
        if (current != null) {
            current.cancel();
        }
        // 0 is View.VISIBLE. Any other value fades out and applies that value when the fade ends.
        if (visibility == 0) {
            if (getVisibility() != 0) {
                // Starts from alpha 0 only when the view is not yet visible; an already visible
                // view fades up from its current alpha.
                setAlpha(0.0f);
            }
            ViewAnimation fadeIn = AnimationFactory.animate(this);
            fadeIn.alpha(1.0f);
            fadeIn.setDuration(duration);
            VisibilityListener visibilityListener = this.listener;
            this.animator = fadeIn;
            visibilityListener.targetVisibility = visibility;
            fadeIn.setListener(visibilityListener);
            return fadeIn;
        }
        ViewAnimation fadeOut = AnimationFactory.animate(this);
        fadeOut.alpha(0.0f);
        fadeOut.setDuration(duration);
        VisibilityListener visibilityListener = this.listener;
        this.animator = fadeOut;
        visibilityListener.targetVisibility = visibility;
        fadeOut.setListener(visibilityListener);
        return fadeOut;
    }

    public final class VisibilityListener implements AnimationListener {
        public boolean canceled = false;
        public int targetVisibility;

        @Override
        public void onAnimationCancel(View view) {
            // Stops onAnimationEnd from applying the target after a cancel.
            this.canceled = true;
        }

        @Override
        public void onAnimationEnd() {
            if (!this.canceled) {
                // Calls the superclass setVisibility so that the override does not run its cancel
                // step.
                AnimatedToolbar.this.animator = null;
                AnimatedToolbar.super.setVisibility(this.targetVisibility);
            }
        }

        @Override
        public void onAnimationStart() {
            // Makes the view visible at the start so that a fade-in can be seen, and clears
            // canceled because the listener is shared between runs.
            AnimatedToolbar.super.setVisibility(0);
            this.canceled = false;
        }
    }

}
