/*
 * Formats chart values as their integer part only, truncating toward zero: the float becomes a
 * plain decimal string and everything before the first dot is returned, so -3.7 gives "-3" and
 * 1234.9 gives "1234".
 */
package marketing.cyberconsorts.com.marketing;

import android.util.Log;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.math.BigDecimal;
import java.text.DecimalFormat;

class IValueFormatterClass implements IValueFormatter {

    private DecimalFormat mFormat;

    public IValueFormatterClass() {
        mFormat = new DecimalFormat("###,###,##0.0");

    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                    ViewPortHandler viewPortHandler) {
        // Show only the integer part of the value
        String integerPart = "";
        String value1 = Float.toString(value);
        // Float.toString uses scientific form for very large or tiny values, so 1.0E10 becomes
        // 10000000000 and 1.0E-4 becomes 0.00010 before the split.
        if (value1.indexOf('E') >= 0) {
            value1 = new BigDecimal(value1).toPlainString();
        }
        try
        {
            String value_arry[] = value1.split("\\.");
            for (int i = 0; i < value_arry.length; i++) {
                integerPart = value_arry[0];
            }
        }catch (Exception e)
        {

            Log.e("Excess", ": " + e.getMessage());
        }

        return integerPart;
    }
}
