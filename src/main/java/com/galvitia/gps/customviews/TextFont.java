/*
 * Loads a font file from the app's assets in each of the three constructors, so the font applies
 * whether the view is inflated from XML or created in code.
 */
package com.galvitia.gps.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextFont extends TextView {

	public TextFont(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyTypeface();
	}

	public TextFont(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}

	public TextFont(final Context context) {
		super(context);
		applyTypeface();
	}

	private void applyTypeface() {
		// Skipped when isInEditMode is true, so a layout editor preview keeps the default font
		// instead of loading the asset.
		if (!isInEditMode()) {
			setTypeface(Typeface.createFromAsset(getContext().getAssets(), "HelveticaNeue-Regular.ttf"));
		}
	}

}
