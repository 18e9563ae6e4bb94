/*
 * Null-tolerant helpers that inflate layouts and find child views by id to set text, visibility,
 * backgrounds and click listeners. They also enlarge touch areas, show toasts and fragments,
 * format badge counts, and tell whether a context's Activity is gone. Every debounced listener
 * consults isFastClick, which reads and updates the single static lastClickTime. The 500 ms window
 * is therefore shared by all debounced views in the process, so a tap on one view just after an
 * accepted tap on another is dropped.
 */
package com.calbenor.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbenor.base.R;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.common.ActivityState;
import com.calbenor.base.common.BaseLifeCycleActivity;

public class ViewUtils {
    /**
     * Wall-clock time in ms of the last click that isFastClick accepted; it starts at 0, so the
     * first click is accepted.
     */
    private static long lastClickTime;

    @SuppressWarnings("unchecked")
    public static <T extends View> T inflateAs(ViewGroup viewGroup, int resourceId) {
        View view = inflate(viewGroup, resourceId);
        return view == null ? null : (T) view;
    }

    public static View inflate(ViewGroup viewGroup, int resourceId) {
        // Passing the parent with attachToRoot false lets the root's layout_ attributes be
        // resolved against that parent without adding the view to it.
        return LayoutInflater.from(viewGroup.getContext()).inflate(resourceId, viewGroup, false);
    }

    public static View inflate(Context context, int resourceId) {
        // With no parent given, the layout_ attributes on the inflated root are not applied.
        return LayoutInflater.from(context).inflate(resourceId, null, false);
    }


    public static void setVisibilityById(View view, int id, int visibility) {
        if (view != null) {
            setVisibility(view.findViewById(id), visibility);
        }
    }

    /**
     * Any exception from the feedback call is printed and swallowed.
     */
    public static void performHaptic(View view) {
        if (view != null) {
            try {
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns "" when the container or the EditText is missing, so the result is never null.
     */
    public static String getEditTextValue(View view, int id) {
        if (view != null) {
            EditText editText = view.findViewById(id);
            if (editText != null) {
                return editText.getText().toString();
            }
        }

        return "";
    }

    public static void setTextById(Activity activity, int id, String value) {
        if (activity != null) {
            setText(activity.findViewById(id), value);
        }
    }

    public static void setTextById(View view, int id, String value) {
        if (view != null) {
            setText(view.findViewById(id), value);
        }
    }

    /**
     * Anything that is not a TextView, including null, is ignored; subclasses such as EditText and
     * Button qualify.
     */
    public static void setText(View view, String value) {
        if (view instanceof TextView) {
            ((TextView) view).setText(value);
        }
    }

    public static void setBackgroundById(View view, int id, int drawableId) {
        if (view != null) {
            setBackgroundResource(view.findViewById(id), drawableId);
        }
    }

    public static void setBackgroundResource(View view, int drawableId) {
        if (view != null) {
            view.setBackgroundResource(drawableId);
        }
    }

    /**
     * Unlike the Activity overload and setDebouncedOnClickById, this overload does not debounce.
     */
    public static void setOnClickById(View view, int id, View.OnClickListener clickListener) {
        if (view != null) {
            View clickableView = view.findViewById(id);
            if (clickableView != null) {
                clickableView.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * This overload goes through setDebouncedClickListener, so taps within the shared 500 ms
     * window are dropped.
     */
    public static void setOnClickById(Activity activity, int id, View.OnClickListener clickListener) {
        if (activity != null) {
            setDebouncedClickListener(activity.findViewById(id), clickListener);
        }
    }

    public static void setDebouncedOnClickById(View view, int id, View.OnClickListener clickListener) {
        if (view != null) {
            setDebouncedClickListener(view.findViewById(id), clickListener);
        }
    }

    /**
     * The wrapper calls the listener only when isFastClick does not report the tap as too soon.
     */
    public static void setDebouncedClickListener(View view, View.OnClickListener clickListener) {
        if (view != null) {
            view.setOnClickListener(v -> {
                if (!isFastClick()) {
                    clickListener.onClick(v);
                }
            });

        }
    }

    /**
     * Only accepted clicks move lastClickTime, so rejected taps do not extend the window. With an
     * accepted click at 1000 ms, a tap at 1300 returns true (300 < 500). A tap at 1600 returns
     * false and becomes the new reference.
     */
    public static boolean isFastClick() {
        boolean quickActionDetected = System.currentTimeMillis() - lastClickTime < 500L;
        if (!quickActionDetected) {
            lastClickTime = System.currentTimeMillis();
        }
        return quickActionDetected;
    }

    /**
     * The work is posted to the parent's queue so it runs after pending layout, when getHitRect
     * gives the view's bounds in the parent's coordinates. The rectangle grows by each margin in
     * pixels and becomes the parent's TouchDelegate. A parent holds one delegate, so expanding a
     * second child of the same parent replaces the first. The view must already have a parent when
     * this is called.
     */
    public static void expandClickArea(final View view, final int topPx, final int bottomPx, final int leftPx, final int right) {
        View parent = (View) view.getParent();
        parent.post(() -> {
            final Rect rect = new Rect();
            view.setEnabled(true);
            view.getHitRect(rect);
            rect.top -= topPx;
            rect.bottom += bottomPx;
            rect.left -= leftPx;
            rect.right += right;
            final TouchDelegate touchDelegate = new TouchDelegate(rect, view);
            // The parent is read again inside the task, since the view may have been detached or
            // moved before it ran.
            if (View.class.isInstance(view.getParent())) {
                ((View) view.getParent()).setTouchDelegate(touchDelegate);
            }
        });
    }

    public static void expandClickArea(View view, int size) {
        expandClickArea(view, size, size, size, size);
    }

    /**
     * Uses the application context, so no Activity is needed; the toast uses LENGTH_SHORT.
     */
    public static void showToast(String message) {
        Toast.makeText(AppContext.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void setActivityTitle(Activity activity, final String title) {
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    /**
     * Replaces whatever fills android.R.id.content and records the transaction under fragmentName
     * on the back stack, so Back restores the previous content. Contexts that are not a
     * FragmentActivity are ignored.
     */
    public static void showFragment(Context context, String fragmentName, Fragment fragment) {
        if (context instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) context;
            fragmentActivity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).addToBackStack(fragmentName).commit();
        }
    }

    /**
     * Sets only the top padding, converted from dp, and clears left, right and bottom; a
     * LinearLayout is also centred horizontally.
     */
    public static void setTopPadding(View view, int paddingSpace) {
        if (view instanceof LinearLayout) {
            ((LinearLayout) view).setGravity(Gravity.CENTER_HORIZONTAL);
        }
        view.setPadding(0, ScreenUtils.dpToPx(paddingSpace), 0, 0);
    }


    /**
     * When inactive, the view is hidden with INVISIBLE and keeps its space. When active, 1 to 99
     * shows the number in normal weight, and anything above 99 shows three middle dots in fake
     * bold (150 gives the dots). Zero or negative counts leave the previous text.
     */
    public static void setBadgeCount(TextView textView, int count, boolean isActive) {
        textView.setVisibility(isActive ? View.VISIBLE : View.INVISIBLE);
        if (isActive) {
            if (count > 0) {
                if (count > 99) {
                    textView.setText("\u00b7\u00b7\u00b7");
                    textView.getPaint().setFakeBoldText(true);
                } else {
                    textView.setText(String.valueOf(count));
                    textView.getPaint().setFakeBoldText(false);
                }
            }
        }
    }


    /**
     * Uses the same visibility rule as setBadgeCount. Positive counts are formatted by
     * StringUtils.formatNumber and inserted into the me_page_follower_plus string. Zero or
     * negative counts keep the previous text.
     */
    public static void setFollowerCount(TextView textView, int count, boolean isActive) {
        textView.setVisibility(isActive ? View.VISIBLE : View.INVISIBLE);
        if (isActive) {
            if (count > 0) {
                textView.setText(String.format(textView.getContext().getString(R.string.me_page_follower_plus), StringUtils.formatNumber(count)));
            }
        }
    }


    /**
     * Checks, in order, for a null context, no Activity in the context's wrapper chain,
     * isFinishing, isDestroyed on API 17 and up, then the ActivityState kept by
     * BaseLifeCycleActivity; the first hit returns true. Other Activity classes that pass the
     * platform checks count as alive.
     */
    public static boolean isActivityDestroyed(Context context) {
        if (context == null) {
            return true;
        }

        Activity activity;
        if ((activity = findActivity(context)) == null || activity.isFinishing()) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            return true;
        }

        if (!(activity instanceof BaseLifeCycleActivity)) {
            return false;
        }

        return ((BaseLifeCycleActivity) activity).getActivityState() == ActivityState.DESTROY;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findParentOfType(View view, Class<T> parentClass) {
        if (view == null) {
            return null;
        }
        if (view.getClass() == parentClass) {
            return (T) view;
        }
        ViewParent parent = view.getParent();
        if (!(parent instanceof View)) {
            return null;
        }
        return findParentOfType((View) parent, parentClass);
    }

    /**
     * Unwraps ContextWrapper layers recursively until it reaches an Activity, and returns null
     * when the chain ends without one.
     */
    public static Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

}
