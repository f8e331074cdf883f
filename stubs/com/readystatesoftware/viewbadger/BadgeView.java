// Stand-in for the ViewBadger library's BadgeView, written from MainActivity's calls: a TextView
// badge laid over the corner of its target, which must be a FrameLayout. Hidden until show().
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    public static final int POSITION_TOP_RIGHT = Gravity.TOP | Gravity.RIGHT;

    private final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * Unlike ViewBadger, which wraps the target in a new FrameLayout, this adds the badge inside
     * the target, so other views throw.
     */
    public BadgeView(Context context, View target) {
        super(context);
        setVisibility(View.GONE);
        setPadding(8, 0, 8, 0);
        ((FrameLayout) target).addView(this, params);
    }

    public void setBadgePosition(int position) {
        params.gravity = position;
        setLayoutParams(params);
    }

    public void setBadgeBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        params.setMargins(horizontal, vertical, horizontal, vertical);
        setLayoutParams(params);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
