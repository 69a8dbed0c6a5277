// Stand-in for the SweetSheet library (com.mingle.sweetpick), which no registry serves: only the members this app calls.
package com.mingle.sweetpick;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A panel that slides up over the bottom of a parent layout. The delegate's custom view is added to the
 * parent (full width, aligned to its bottom, on top of the other children) when shown and removed when dismissed.
 */
public class SweetSheet {

    private final ViewGroup mParentVG;
    private CustomDelegate mDelegate;
    private View mShownView;

    public SweetSheet(ViewGroup parentVG) {
        mParentVG = parentVG;
    }

    public void setDelegate(CustomDelegate delegate) {
        dismiss();
        mDelegate = delegate;
    }

    /** Shows the sheet when it is hidden, hides it when it is shown. */
    public void toggle() {
        if (mShownView != null) {
            dismiss();
        } else {
            show();
        }
    }

    private void show() {
        if (mDelegate == null || mDelegate.getContentView() == null) {
            return;
        }
        View view = mDelegate.getContentView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view.getBackground() == null) {
            // the sheet covers the list under it, so it must not be see-through
            view.setBackgroundColor(Color.WHITE);
        }
        // Whatever the panel does not handle must not fall through to the list under it.
        view.setClickable(true);

        ViewGroup.LayoutParams params;
        if (mParentVG instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params = rl;
        } else {
            params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        }
        mParentVG.addView(view, params);
        mShownView = view;

        if (mDelegate.getAnimationType() == CustomDelegate.AnimationType.DuangAnimation) {
            TranslateAnimation in = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
            in.setDuration(400);
            in.setInterpolator(new OvershootInterpolator(1.5f));
            view.startAnimation(in);
        }
    }

    /** Hides the sheet (nothing happens when it is not shown). */
    public void dismiss() {
        if (mShownView == null) {
            return;
        }
        mShownView.clearAnimation();
        mParentVG.removeView(mShownView);
        mShownView = null;
    }
}
