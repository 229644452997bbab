/*
 * Only the two-argument constructor exists, as used for layout inflation;
 * DisableSoftKeyboard(true) maps to setShowSoftInputOnFocus(false).
 */
package talneTia.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** An EditText whose soft keyboard can be kept from showing, for fields filled by a picker. */
public class EditTextPlus extends EditText {

	public EditTextPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void DisableSoftKeyboard(boolean disable) {
		setShowSoftInputOnFocus(!disable);
	}
}
