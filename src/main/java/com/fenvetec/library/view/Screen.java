/*
 * A frame container that gives itself the screen resource id and keeps the display awake while it
 * is shown; showDebug passes zero to debug.
 */
package com.fenvetec.library.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.fenvetec.library.R;

public class Screen extends FrameLayout
{

    public static final String TAG = "View";

    /********************************** Constructor **********************************/

    public Screen(Context context)
    {
        super(context);
        this.setId(R.id.screen);
        this.setKeepScreenOn(true);
    }

    /********************************** Methods **********************************/

    public void showDebug()
    {
        debug(0);
    }
}
