// Stand-in for the EasyFloat library, which no registry here serves: a small working replacement
// with only what WindowFloatManger calls.
package com.lzf.easyfloat;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;

import java.util.HashMap;
import java.util.Map;

/** Floats are kept under their tag, "default" when none is set; one float a tag. */
public class EasyFloat {
    private static final String DEFAULT_TAG = "default";
    private static final Map<String, Builder> floats = new HashMap<>();

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static void dismiss() {
        dismiss(DEFAULT_TAG);
    }

    public static void dismiss(String tag) {
        Builder shown = floats.remove(tag);
        if (shown != null) {
            shown.windowManager.removeView(shown.container);
        }
    }

    public static void show() {
        setVisibility(View.VISIBLE);
    }

    public static void hide() {
        setVisibility(View.GONE);
    }

    private static void setVisibility(int visibility) {
        Builder shown = floats.get(DEFAULT_TAG);
        if (shown != null) {
            shown.container.setVisibility(visibility);
        }
    }

    public static boolean isShow() {
        Builder shown = floats.get(DEFAULT_TAG);
        return shown != null && shown.container.getVisibility() == View.VISIBLE;
    }

    public static void updateFloat() {
        Builder shown = floats.get(DEFAULT_TAG);
        if (shown != null) {
            shown.update();
        }
    }

    /** Puts the float at x, y from the top left, at that size. */
    public static void updateFloat(String tag, int x, int y, int width, int height) {
        Builder shown = floats.get(tag);
        if (shown != null) {
            shown.setLocation(x, y).setWidthHeight(true, width, height).update();
        }
    }

    public static class Builder {
        private final Activity activity;
        private final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        private View layout;
        private String tag = DEFAULT_TAG;
        private ShowPattern showPattern = ShowPattern.CURRENT_ACTIVITY;
        private SidePattern sidePattern = SidePattern.DEFAULT;
        private boolean dragEnable = true;
        private boolean hasEditText;
        private boolean immersionStatusBar;
        private Rect border;
        private WindowManager windowManager;
        private FrameLayout container;
        private int lastX;
        private int lastY;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLayout(View layout) {
            this.layout = layout;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** A fixed float takes that size; otherwise the size of its layout. */
        public Builder setWidthHeight(boolean isFixed, int width, int height) {
            params.width = isFixed ? width : ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = isFixed ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
            return this;
        }

        public Builder setMatchParent(boolean widthMatch, boolean heightMatch) {
            if (widthMatch) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            if (heightMatch) {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            return this;
        }

        public Builder setGravity(int gravity) {
            return setGravity(gravity, 0, 0);
        }

        /** The offsets are taken from the edges that the gravity names. */
        public Builder setGravity(int gravity, int offsetX, int offsetY) {
            params.gravity = gravity;
            params.x = offsetX;
            params.y = offsetY;
            return this;
        }

        public Builder setLocation(int x, int y) {
            return setGravity(Gravity.LEFT | Gravity.TOP, x, y);
        }

        public Builder setShowPattern(ShowPattern showPattern) {
            this.showPattern = showPattern;
            return this;
        }

        public Builder setSidePattern(SidePattern sidePattern) {
            this.sidePattern = sidePattern;
            return this;
        }

        public Builder setDragEnable(boolean dragEnable) {
            this.dragEnable = dragEnable;
            return this;
        }

        /** A drag keeps the float inside this rectangle of the screen; by default the screen. */
        public Builder setBorder(int left, int top, int right, int bottom) {
            border = new Rect(left, top, right, bottom);
            return this;
        }

        /** The float takes focus, so that its edit texts can be typed in. */
        public Builder hasEditText(boolean hasEditText) {
            this.hasEditText = hasEditText;
            return this;
        }

        /** The float may lie under the status bar. */
        public Builder setImmersionStatusBar(boolean immersionStatusBar) {
            this.immersionStatusBar = immersionStatusBar;
            return this;
        }

        public void show() {
            // A float already shown under this tag is removed and replaced here, unlike EasyFloat,
            // which keeps the existing float and creates none under a repeated tag.
            dismiss(tag);
            if (layout.getParent() instanceof ViewGroup) {
                ((ViewGroup) layout.getParent()).removeView(layout);
            }
            container = new FrameLayout(activity) {
                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    drag(event);
                    return super.dispatchTouchEvent(event);
                }
            };
            container.addView(layout);
            boolean inActivity = showPattern == ShowPattern.CURRENT_ACTIVITY;
            // Any pattern but CURRENT_ACTIVITY goes straight to an overlay window here, with no
            // check of the overlay permission, unlike EasyFloat, which asks for that permission
            // first when it is missing.
            windowManager = inActivity ? activity.getWindowManager()
                    : (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            params.type = inActivity ? WindowManager.LayoutParams.TYPE_APPLICATION
                    : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | (hasEditText ? 0 : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                    | (immersionStatusBar ? WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS : 0);
            params.format = PixelFormat.TRANSLUCENT;
            windowManager.addView(container, params);
            floats.put(tag, this);
        }

        private Rect border() {
            if (border != null) {
                return border;
            }
            return new Rect(0, 0, activity.getResources().getDisplayMetrics().widthPixels,
                    activity.getResources().getDisplayMetrics().heightPixels);
        }

        private void drag(MotionEvent event) {
            if (!dragEnable) {
                return;
            }
            Rect bounds = border();
            int width = container.getWidth();
            int height = container.getHeight();
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // From here on x and y are taken from the top left, where the gravity put the float.
                Rect frame = new Rect();
                Gravity.apply(params.gravity, width, height, bounds, params.x, params.y, frame);
                params.gravity = Gravity.LEFT | Gravity.TOP;
                params.x = frame.left;
                params.y = frame.top;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                params.x = Math.max(bounds.left, Math.min(params.x + rawX - lastX, bounds.right - width));
                params.y = Math.max(bounds.top, Math.min(params.y + rawY - lastY, bounds.bottom - height));
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                toSide(bounds, width, height);
            }
            lastX = rawX;
            lastY = rawY;
            update();
        }

        private void update() {
            windowManager.updateViewLayout(container, params);
        }

        private void toSide(Rect bounds, int width, int height) {
            int left = params.x - bounds.left;
            int right = bounds.right - width - params.x;
            int top = params.y - bounds.top;
            int bottom = bounds.bottom - height - params.y;
            String side = sidePattern.name();
            if (side.endsWith("SIDE")) {
                side = Math.min(left, right) <= Math.min(top, bottom) ? "HORIZONTAL" : "VERTICAL";
            }
            if (side.endsWith("HORIZONTAL")) {
                side = left <= right ? "LEFT" : "RIGHT";
            } else if (side.endsWith("VERTICAL")) {
                side = top <= bottom ? "TOP" : "BOTTOM";
            }
            if (side.endsWith("LEFT")) {
                params.x = bounds.left;
            } else if (side.endsWith("RIGHT")) {
                params.x = bounds.right - width;
            } else if (side.endsWith("TOP")) {
                params.y = bounds.top;
            } else if (side.endsWith("BOTTOM")) {
                params.y = bounds.bottom - height;
            }
        }
    }
}
