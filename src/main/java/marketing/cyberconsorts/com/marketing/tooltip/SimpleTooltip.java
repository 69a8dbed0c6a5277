package marketing.cyberconsorts.com.marketing.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A text tooltip in a PopupWindow next to an anchor view: above it for Gravity.TOP, below it
 * otherwise. A tap outside closes it. Build it with SimpleTooltip.Builder.
 */
public class SimpleTooltip {

    private final Context mContext;
    private final View mAnchorView;
    private final String mText;
    private final int mGravity;
    private final boolean mAnimated;

    private SimpleTooltip(Builder builder) {
        mContext = builder.context;
        mAnchorView = builder.anchorView;
        mText = builder.text;
        mGravity = builder.gravity;
        mAnimated = builder.animated;
    }

    /**
     * Shows the tooltip, centred horizontally on the anchor view.
     */
    public void show() {
        float density = mContext.getResources().getDisplayMetrics().density;
        int padding = Math.round(8 * density);

        TextView textView = new TextView(mContext);
        textView.setText(mText);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xEE333333);
        background.setCornerRadius(4 * density);
        textView.setBackgroundDrawable(background);

        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        textView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth - 2 * padding, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = textView.getMeasuredWidth();
        int popupHeight = textView.getMeasuredHeight();

        PopupWindow popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        if (mAnimated) {
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        }

        int[] location = new int[2];
        mAnchorView.getLocationOnScreen(location);
        int x = location[0] + mAnchorView.getWidth() / 2 - popupWidth / 2;
        x = Math.max(0, Math.min(x, screenWidth - popupWidth));
        int y;
        if (mGravity == Gravity.TOP) {
            y = location[1] - popupHeight;
        } else {
            y = location[1] + mAnchorView.getHeight();
        }
        popupWindow.showAtLocation(mAnchorView, Gravity.NO_GRAVITY, x, y);
    }

    public static class Builder {

        private final Context context;
        private View anchorView;
        private String text = "";
        private int gravity = Gravity.TOP;
        private boolean animated = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        /**
         * Gravity.TOP shows the tooltip above the anchor; any other value shows it below.
         */
        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * Fades the tooltip in and out.
         */
        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
