package marketing.cyberconsorts.com.marketing;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

// X axis labels of the visit chart: bar i is labelled with values[i] (its date); no label outside the array.
public class MyXAxisValueFormatter implements IAxisValueFormatter {

    private String[] mValues;

    public MyXAxisValueFormatter(String[] values) {
        this.mValues = values;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int index = Math.round(value);
        if (mValues == null || index < 0 || index >= mValues.length) {
            return "";
        }
        return mValues[index];
    }
}
