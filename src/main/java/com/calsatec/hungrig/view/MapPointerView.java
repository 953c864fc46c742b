/*
 * A plain view with no drawing of its own. Its three constructors allow creation in code or
 * inflation from layout XML with attributes and a style.
 */
package com.calsatec.hungrig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapPointerView extends View {

	public MapPointerView(Context context) {
		super(context);
	}

	public MapPointerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapPointerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
