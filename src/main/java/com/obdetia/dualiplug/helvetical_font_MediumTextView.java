/*
 * TextView that draws its text in the HelveticaNeueLTPro-Md.otf font from the app assets,
 * whichever of the three standard constructors creates it.
 */
package com.obdetia.dualiplug;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class helvetical_font_MediumTextView extends TextView {

	

    public helvetical_font_MediumTextView(Context context) {
        super(context);
        setType(context);
    }

    public helvetical_font_MediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    public helvetical_font_MediumTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setType(context);
    }

    /**
     * A new Typeface is loaded from the application's assets for every view instance, including
     * views inflated from XML.
     */
    private void setType(Context context) {
        setTypeface(Typeface.createFromAsset(context.getApplicationContext().getAssets(),
                "HelveticaNeueLTPro-Md.otf"));
    }
}
