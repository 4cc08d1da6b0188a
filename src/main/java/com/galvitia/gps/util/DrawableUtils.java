/*
 * Resolves drawables against the context's theme. It tints them with an SRC_IN colour filter,
 * which keeps the drawable's alpha shape and replaces its colours with the resolved colour
 * resource.
 */
package com.galvitia.gps.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;

public class DrawableUtils {

	public static Drawable getDrawable(Context context, int resId) {
		return ResourcesCompat.getDrawable(context.getResources(), resId, context.getTheme());
	}

	public static Drawable getTintedDrawable(Context context, int resId, int colorId) {
		Drawable drawable = getDrawable(context, resId);
		drawable.setColorFilter(ContextCompat.getColor(context, colorId), PorterDuff.Mode.SRC_IN);
		return drawable;
	}
}
