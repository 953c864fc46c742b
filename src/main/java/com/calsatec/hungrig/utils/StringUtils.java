/*
 * Colours the hint part of a label grey by setting a span on the TextView's own text.
 */
package com.calsatec.hungrig.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class StringUtils {

	/**
	 * Labels carry their hint after this token, e.g. "Postnummer (frivilligt)".
	 */
	private static final String TOKEN = "(";

	/**
	 * Greys the text from the token to the end. A label without the token is left as it is.
	 */
	public static void makeGreyAfterToken(TextView textView) {
		String text = textView.getText().toString();
		// Only the first token counts: for "Postnummer (frivilligt)" the span runs from 11 to the
		// end.
		int start = text.indexOf(TOKEN);
		if (start > -1) {
			SpannableString s = new SpannableString(text);
			// Exclusive edges keep text that is later inserted at either end uncoloured.
			s.setSpan(new ForegroundColorSpan(Color.GRAY), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(s);
		}
	}
}
