// Stand-in for the MPAndroidChart library, which no registry serves: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * A bar chart view. It draws the bars of the BarData it is given between a left and a right y axis, with the
 * x axis labels under them, the value of each bar at its top, an optional legend and, when a bar is tapped,
 * the marker above it. A tap selects the bar under it and tells the OnChartValueSelectedListener.
 * There is no zooming or scrolling: the whole data is always shown.
 */
public class BarChart extends View {

    private BarData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();

    private OnChartValueSelectedListener mSelectionListener;
    private IMarker mMarker;
    private Highlight mHighlight;
    private BarEntry mHighlightEntry;

    private boolean mDrawBarShadow = false;
    private boolean mDrawValueAboveBar = true;
    private boolean mDrawGridBackground = false;
    private int mMaxVisibleValueCount = 100;
    private boolean mAutoScaleMinMax = false;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBarRect = new RectF();
    private final DecimalFormat mDefaultValueFormat = new DecimalFormat("###,###,##0.0");

    private final float mDensity;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mLinePaint.setStrokeWidth(mDensity);
        mLinePaint.setColor(Color.GRAY);
        mTextPaint.setColor(Color.BLACK);
    }

    public void setData(BarData data) {
        mData = data;
        mHighlight = null;
        mHighlightEntry = null;
        notifyDataSetChanged();
    }

    public BarData getData() {
        return mData;
    }

    /** Removes the data; the chart is empty until setData is called again. */
    public void clear() {
        mData = null;
        mHighlight = null;
        mHighlightEntry = null;
        invalidate();
    }

    /** Works out the axis ranges again from the data (call after the data changed) and redraws. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
            if (mHighlightEntry != null && !containsEntry(mHighlightEntry)) {
                mHighlight = null;
                mHighlightEntry = null;
            }
        }
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    /** Draws a light grey column behind each bar, as high as the drawing area. */
    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    /** true = each value is written above its bar, false = inside the top of the bar. */
    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    /** Fills the drawing area with light grey. */
    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** The values are written only while there are fewer bars than this. */
    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleValueCount = count;
    }

    // This chart has no zoom and no scrolling (all bars are always shown), so there is nothing to switch.

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    /** Only kept: with the whole data always on screen, the y range is the same either way. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMax = enabled;
    }

    public boolean isAutoScaleMinMaxEnabled() {
        return mAutoScaleMinMax;
    }

    /** Puts the pixel bounds of that bar into outputRect. */
    public void getBarBounds(BarEntry e, RectF outputRect) {
        if (mData == null || e == null) {
            outputRect.setEmpty();
            return;
        }
        prepare();
        barRect(e, outputRect);
    }

    /** The pixel position of the entry's value (top centre of its bar). Recycle it with MPPointF.recycleInstance. */
    public MPPointF getPosition(Entry e, YAxis.AxisDependency axis) {
        if (e == null) {
            return null;
        }
        prepare();
        return MPPointF.getInstance(pixelX(e.getX()), pixelY(e.getY()));
    }

    // ---------------------------------------------------------------------------------------------
    // layout and drawing

    private float dp(float value) {
        return value * mDensity;
    }

    private void applyText(AxisBase axis) {
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        mTextPaint.setTypeface(axis.getTypeface());
    }

    private float textHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /** Sets the axis ranges from the data and the drawing area from the view size and the label sizes. */
    private void prepare() {
        float xMin = 0f, xMax = 1f, yMin = 0f, yMax = 1f;
        if (mData != null && mData.getEntryCount() > 0) {
            float half = mData.getBarWidth() / 2f;
            xMin = mData.getXMin() - half;
            xMax = mData.getXMax() + half;
            // Bars stand on zero, so zero is always in the range.
            yMin = Math.min(0f, mData.getYMin());
            yMax = Math.max(0f, mData.getYMax());
        }
        mXAxis.calculate(xMin, xMax);
        mAxisLeft.calculate(yMin, yMax);
        mAxisRight.calculate(yMin, yMax);

        float left = dp(8), right = getWidth() - dp(8), top = dp(8), bottom = getHeight() - dp(4);
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled()) {
            left = widestLabel(mAxisLeft) + dp(6);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled()) {
            right = getWidth() - widestLabel(mAxisRight) - dp(6);
        }
        if (mLegend.isEnabled() && !mLegend.isDrawInsideEnabled() && mData != null) {
            bottom -= legendHeight() + dp(4);
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            applyText(mXAxis);
            bottom -= textHeight(mTextPaint) + dp(4);
        }
        mViewPortHandler.setContentRect(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));
    }

    private float widestLabel(YAxis axis) {
        applyText(axis);
        float widest = 0f;
        for (float v : yLabelValues(axis)) {
            widest = Math.max(widest, mTextPaint.measureText(axis.getFormattedLabel(v)));
        }
        return widest;
    }

    private float legendHeight() {
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        mTextPaint.setTypeface(mLegend.getTypeface());
        return Math.max(dp(mLegend.getFormSize()), textHeight(mTextPaint));
    }

    /** Label values of a y axis: evenly spaced, at most getLabelCount() of them, no closer than the granularity. */
    private float[] yLabelValues(YAxis axis) {
        float min = axis.getAxisMinimum();
        float max = axis.getAxisMaximum();
        float interval = (max - min) / (axis.getLabelCount() - 1);
        if (axis.getGranularity() > 0 && interval < axis.getGranularity()) {
            interval = axis.getGranularity();
        }
        if (interval <= 0) {
            return new float[]{min};
        }
        double first = Math.ceil(min / interval) * interval;
        int n = 0;
        for (double v = first; v <= max + interval * 1e-4; v += interval) {
            n++;
        }
        float[] values = new float[n];
        for (int i = 0; i < n; i++) {
            values[i] = (float) (first + i * interval);
        }
        return values;
    }

    private float pixelX(float x) {
        RectF c = mViewPortHandler.getContentRect();
        float range = mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
        return c.left + (x - mXAxis.getAxisMinimum()) / range * c.width();
    }

    private float pixelY(float y) {
        RectF c = mViewPortHandler.getContentRect();
        float range = mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum();
        return c.bottom - (y - mAxisLeft.getAxisMinimum()) / range * c.height();
    }

    private void barRect(BarEntry e, RectF out) {
        float half = mData.getBarWidth() / 2f;
        float base = Math.max(mAxisLeft.getAxisMinimum(), Math.min(0f, mAxisLeft.getAxisMaximum()));
        float y = Math.max(e.getY(), mAxisLeft.getAxisMinimum());
        out.set(pixelX(e.getX() - half), pixelY(Math.max(y, base)), pixelX(e.getX() + half), pixelY(Math.min(y, base)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        prepare();
        RectF c = mViewPortHandler.getContentRect();

        if (mDrawGridBackground) {
            mBarPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(c, mBarPaint);
        }
        if (mData == null || mData.getEntryCount() == 0) {
            return;
        }

        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);
        drawXAxis(canvas);
        drawBars(canvas);
        drawValues(canvas);
        if (mLegend.isEnabled()) {
            drawLegend(canvas);
        }
        if (mMarker != null && mHighlightEntry != null) {
            mMarker.refreshContent(mHighlightEntry, mHighlight);
            mMarker.draw(canvas, pixelX(mHighlightEntry.getX()), pixelY(mHighlightEntry.getY()));
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        RectF c = mViewPortHandler.getContentRect();
        float lineX = left ? c.left : c.right;
        canvas.drawLine(lineX, c.top, lineX, c.bottom, mLinePaint);
        applyText(axis);
        mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float textOffset = textHeight(mTextPaint) / 2f - mTextPaint.getFontMetrics().descent;
        for (float v : yLabelValues(axis)) {
            float y = pixelY(v);
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(c.left, y, c.right, y, mLinePaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                canvas.drawText(axis.getFormattedLabel(v), left ? lineX - dp(4) : lineX + dp(4), y + textOffset, mTextPaint);
            }
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        RectF c = mViewPortHandler.getContentRect();
        canvas.drawLine(c.left, c.bottom, c.right, c.bottom, mLinePaint);
        applyText(mXAxis);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        int first = (int) Math.ceil(mXAxis.getAxisMinimum());
        int last = (int) Math.floor(mXAxis.getAxisMaximum());
        int step = (int) Math.ceil((last - first + 1) / (float) mXAxis.getLabelCount());
        step = Math.max(step, (int) Math.ceil(mXAxis.getGranularity()));
        step = Math.max(step, 1);
        float baseline = c.bottom + dp(2) - mTextPaint.getFontMetrics().ascent;
        for (int x = first; x <= last; x += step) {
            float px = pixelX(x);
            if (mXAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(px, c.top, px, c.bottom, mLinePaint);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                canvas.drawText(mXAxis.getFormattedLabel(x), px, baseline, mTextPaint);
            }
        }
    }

    private void drawBars(Canvas canvas) {
        RectF c = mViewPortHandler.getContentRect();
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarDataSet set = mData.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                barRect(e, mBarRect);
                if (mDrawBarShadow) {
                    mBarPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(mBarRect.left, c.top, mBarRect.right, c.bottom, mBarPaint);
                }
                mBarPaint.setColor(set.getColor(j));
                canvas.drawRect(mBarRect, mBarPaint);
                if (e == mHighlightEntry) {
                    // the selected bar is darkened
                    mBarPaint.setColor(Color.argb(120, 0, 0, 0));
                    canvas.drawRect(mBarRect, mBarPaint);
                }
            }
        }
    }

    private void drawValues(Canvas canvas) {
        if (mData.getEntryCount() >= mMaxVisibleValueCount) {
            return;
        }
        mTextPaint.setTextSize(dp(mData.getValueTextSize()));
        mTextPaint.setTypeface(mData.getValueTypeface());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float gap = dp(3);
        float height = textHeight(mTextPaint);
        IValueFormatter formatter = mData.getValueFormatter();
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarDataSet set = mData.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                barRect(e, mBarRect);
                String text = formatter != null
                        ? formatter.getFormattedValue(e.getY(), e, i, mViewPortHandler)
                        : mDefaultValueFormat.format(e.getY());
                boolean negative = e.getY() < 0;
                float y;
                if (mDrawValueAboveBar) {
                    y = negative ? mBarRect.bottom + gap + height : mBarRect.top - gap;
                } else {
                    y = negative ? mBarRect.bottom - gap : mBarRect.top + gap + height;
                }
                canvas.drawText(text, mBarRect.centerX(), y - mTextPaint.getFontMetrics().descent, mTextPaint);
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        RectF c = mViewPortHandler.getContentRect();
        float height = legendHeight();
        float form = dp(mLegend.getFormSize());
        float bottom = mLegend.isDrawInsideEnabled() ? c.bottom - dp(4) : getHeight() - dp(4);
        float x = c.left;
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarDataSet set = mData.getDataSetByIndex(i);
            mBarPaint.setColor(set.getColor(0));
            float formTop = bottom - (height + form) / 2f;
            canvas.drawRect(x, formTop, x + form, formTop + form, mBarPaint);
            x += form + dp(3);
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, bottom - mTextPaint.getFontMetrics().descent, mTextPaint);
            x += mTextPaint.measureText(label) + dp(mLegend.getXEntrySpace());
        }
    }

    // ---------------------------------------------------------------------------------------------
    // selection by tap

    private boolean containsEntry(BarEntry entry) {
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarDataSet set = mData.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                if (set.getEntryForIndex(j) == entry) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || mData.getEntryCount() == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            selectAt(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Selects the bar nearest to the tapped x (within half a step), or clears the selection. */
    private void selectAt(float touchX, float touchY) {
        prepare();
        RectF c = mViewPortHandler.getContentRect();
        BarEntry nearest = null;
        if (c.contains(touchX, touchY)) {
            float x = mXAxis.getAxisMinimum() + (touchX - c.left) / c.width()
                    * (mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum());
            float best = 0.5f;
            for (int i = 0; i < mData.getDataSetCount(); i++) {
                IBarDataSet set = mData.getDataSetByIndex(i);
                for (int j = 0; j < set.getEntryCount(); j++) {
                    BarEntry e = set.getEntryForIndex(j);
                    float distance = Math.abs(e.getX() - x);
                    if (distance <= best) {
                        best = distance;
                        nearest = e;
                    }
                }
            }
        }
        if (nearest == null || nearest == mHighlightEntry) {
            // a tap beside the bars, or on the selected bar again, clears the selection
            mHighlight = null;
            mHighlightEntry = null;
            invalidate();
            if (mSelectionListener != null) {
                mSelectionListener.onNothingSelected();
            }
            return;
        }
        mHighlight = new Highlight(nearest.getX());
        mHighlightEntry = nearest;
        invalidate();
        if (mSelectionListener != null) {
            mSelectionListener.onValueSelected(nearest, mHighlight);
        }
    }
}
