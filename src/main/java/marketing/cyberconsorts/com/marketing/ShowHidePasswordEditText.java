package marketing.cyberconsorts.com.marketing;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The password field of the register form: text input shown as dots. Showing the password is left
 * to the surrounding TextInputLayout (its password toggle works on this field).
 */
public class ShowHidePasswordEditText extends EditText {

    public ShowHidePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Password input switches to a monospace face; keep the normal one.
        setTypeface(Typeface.DEFAULT);
    }
}
