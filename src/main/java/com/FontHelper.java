/*
 * Sets a TextView's typeface to the Roboto Medium font loaded from the activity's assets.
 */
package com;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.TextView;

public final class FontHelper {

	public static String defaultFont;

	public static void applyFont(final Activity ctx, final TextView tv) {

		// A new Typeface is created from the asset on each call.
		final Typeface tf = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/ROBOTO-MEDIUM.TTF");

		tv.setTypeface(tf);
	}

}
