// Stand-in for the app-wall SDK's AppWallCountView (com.prisario.appwall): the offer count
// badge, a plain TextView.
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Badge showing the number of new offers; a plain TextView inflated from layouts. */
public class AppWallCountView extends TextView {

    public AppWallCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
