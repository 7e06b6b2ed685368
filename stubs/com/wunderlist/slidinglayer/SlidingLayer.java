/*
 * Stand-in for the SlidingLayer widget (com.wunderlist:sliding-layer), which no registry serves:
 * a FrameLayout that starts closed (hidden) and is shown or hidden by openLayer/closeLayer,
 * without the sliding animation.
 */
package com.wunderlist.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {
    private boolean slidingEnabled = true;

    public SlidingLayer(Context context) {
        this(context, null);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
    }

    /** Whether a swipe may open or close the layer; the stand-in has no swipe. */
    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }


    public void openLayer(boolean smoothAnimation) {
        setVisibility(VISIBLE);
    }

    public void closeLayer(boolean smoothAnimation) {
        setVisibility(GONE);
    }

}
