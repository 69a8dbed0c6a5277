package marketing.cyberconsorts.com.marketing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The password field of the register form. Its show/hide toggle is the one of the surrounding
 * TextInputLayout (passwordToggleEnabled in the layout).
 */
public class ShowHidePasswordEditText extends EditText {

    public ShowHidePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
