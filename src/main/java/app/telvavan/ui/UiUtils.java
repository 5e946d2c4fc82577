/*
 * Static UI helpers: a password mask that shows every character as one fixed symbol, recursive
 * enabling of layouts, dialog placement, keyboard hiding, system bar insets, and measuring the
 * widest row an adapter produces. Each helper works only on the objects passed in, and several log
 * or swallow exceptions instead of throwing them.
 */
package app.telvavan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import debug.DebugLog;

public final class UiUtils {
    public static final String TAG = DebugLog.tag(UiUtils.class, new StringBuilder(), ":");

    /**
     * Shows the text as a wrapper whose length and slicing follow the source, but whose characters
     * are all the same mask symbol; the source text itself is not changed.
     */
    public static final class PasswordMaskTransformation extends PasswordTransformationMethod {

        public final class MaskedCharSequence implements CharSequence {
            public CharSequence text;

            public MaskedCharSequence(CharSequence text) {
                this.text = text;
            }

            @Override
            public final char charAt(int index) {
                return '\u2b24';
            }

            @Override
            public final int length() {
                // Length follows the source so that cursor and selection positions line up with
                // the real text.
                return this.text.length();
            }

            @Override
            public final CharSequence subSequence(int start, int end) {
                // Slicing wraps the source slice, so substrings stay masked too.
                return new MaskedCharSequence(this.text.subSequence(start, end));
            }
        }

        @Override
        public final CharSequence getTransformation(CharSequence source, View view) {
            return new MaskedCharSequence(source);
        }
    }

    /**
     * Recurses only into LinearLayout and RelativeLayout children. Any other child, including
     * other ViewGroups such as FrameLayout, is enabled or disabled as a single view, and its own
     * children are left alone. The alpha of 0.6 when disabled is applied only to the view passed
     * in, because recursive calls pass false.
     */
    public static void setEnabledLayout(View view, boolean enabled, boolean isDisableAnimated) {
        if (view == null) {
            return;
        }
        try {
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View child = ((ViewGroup) view).getChildAt(i);
                    if ((child instanceof LinearLayout) || (child instanceof RelativeLayout)) {
                        setEnabledLayout(child, enabled, false);
                    } else {
                        child.setEnabled(enabled);
                    }
                }
            }
            view.setEnabled(enabled);
            if (isDisableAnimated) {
                view.setAlpha(enabled ? 1.0f : 0.6f);
            }
        } catch (Exception e) {
            DebugLog.logError(new StringBuilder(), TAG, "setEnabledLayout: ", e);
        }
    }

    /**
     * Only the window's gravity changes; if the dialog has no window yet, nothing happens.
     */
    public static void setDialogOnBottom(AlertDialog dialog) {
        try {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.BOTTOM;
                window.setAttributes(wlp);
            }
        } catch (Exception e) {
            DebugLog.logError(new StringBuilder(), TAG, "setDialogOnBottom: ", e);
        }
    }

    public static void hideKeyboard(Context context, EditText view) {
        try {
            // Errors are swallowed, so a failed hide gives no sign.
            InputMethodManager imm = (InputMethodManager) context.getSystemService("input_method");
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * From API 30 on, returns the current status bar inset in pixels; earlier versions return 0,
     * so callers place content as if there were no bar.
     */
    public static int getTopInset(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
            activity.getWindowManager().getCurrentWindowMetrics().getWindowInsets().getInsets(WindowInsets.Type.statusBars()).top
            : 0;
    }

    /**
     * Works like getTopInset, but returns the navigation bar's bottom inset.
     */
    public static int getBottomInset(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
            activity.getWindowManager().getCurrentWindowMetrics().getWindowInsets().getInsets(WindowInsets.Type.navigationBars()).bottom
            : 0;
    }

    /**
     * Measures every row with unspecified width and height and returns the largest measured width;
     * an empty adapter returns 0. For rows 120, 200 and 150 px wide, the result is 200.
     */
    public static int measureAdapterMaxWidth(Context context, ArrayAdapter adapter) {
        FrameLayout parent = null;
        var width = 0;
        View view = null;
        int rowWidth = 0;
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = adapter.getCount();
        int lastTypeId = 0;
        for (var i = 0; i < count; i++) {
            int typeId = adapter.getItemViewType(i);
            // A cached row is reused as convertView only while the view type matches the previous
            // row, so the adapter is never handed a view of another type.
            if (typeId != lastTypeId) {
                view = null;
                lastTypeId = typeId;
            }
            // One FrameLayout, created on the first row, serves as the parent for every getView
            // call.
            if (parent == null) {
                parent = new FrameLayout(context);
            }
            view = adapter.getView(i, view, parent);
            view.measure(widthMeasureSpec, heightMeasureSpec);
            rowWidth = view.getMeasuredWidth();
            if (rowWidth > width) {
                width = rowWidth;
            }
        }
        return width;
    }
}
