// Stand-in for the SweetSheet library (com.mingle.sweetpick), which no registry serves: only the members this app calls.
package com.mingle.sweetpick;

import android.view.View;

/** Says what a SweetSheet shows (a custom view) and how it comes in. */
public class CustomDelegate {

    /** How the sheet comes in when shown. */
    public enum AnimationType {
        /** Slides up from the bottom and bounces a little past its place before settling. */
        DuangAnimation
    }

    private final AnimationType mAnimationType;
    private View mContentView;

    /**
     * @param flag callers always pass true; nothing in the calling code shows what it switches, and this
     *             stand-in has no gesture it could control, so it is not used.
     */
    public CustomDelegate(boolean flag, AnimationType animationType) {
        mAnimationType = animationType;
    }

    public void setCustomView(View view) {
        mContentView = view;
    }

    View getContentView() {
        return mContentView;
    }

    AnimationType getAnimationType() {
        return mAnimationType;
    }
}
