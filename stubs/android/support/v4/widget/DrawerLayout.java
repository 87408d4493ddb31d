/*
 * Stand-in for android.support.v4.widget.DrawerLayout, which the support-v4 r7 package the
 * build uses does not have. Kept simple: a FrameLayout whose drawer children (those laid out
 * with a left/right/start/end gravity) start hidden; openDrawer shows a drawer on top of the
 * content and closeDrawers hides the open drawers again. No sliding or dragging.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class DrawerLayout extends FrameLayout {
    private final ArrayList<View> openDrawers = new ArrayList<View>();

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (isDrawerView(child)) {
            child.setVisibility(View.GONE);
        }
    }

    public void openDrawer(View drawerView) {
        drawerView.setVisibility(View.VISIBLE);
        if (drawerView.getParent() == this) {
            bringChildToFront(drawerView);
        }
        if (!openDrawers.contains(drawerView)) {
            openDrawers.add(drawerView);
        }
    }

    public void closeDrawers() {
        for (View drawer : openDrawers) {
            drawer.setVisibility(View.GONE);
        }
        openDrawers.clear();
    }

    private boolean isDrawerView(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (!(params instanceof FrameLayout.LayoutParams)
                || ((FrameLayout.LayoutParams) params).gravity == -1) {
            return false;
        }
        int gravity = Gravity.getAbsoluteGravity(((FrameLayout.LayoutParams) params).gravity,
                getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return gravity == Gravity.LEFT || gravity == Gravity.RIGHT;
    }
}
