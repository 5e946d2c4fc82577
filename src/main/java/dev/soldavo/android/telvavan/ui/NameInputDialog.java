/*
 * Builds and shows a name-entry dialog that stacks a prompt, a single-line field prefilled with an
 * existing name and a hidden error line. The confirm button starts disabled. After show(), an
 * input filter, a FileNameWatcher and a ConfirmClickListener are attached, because the button
 * exists only then. The watcher enables confirm for a non-empty name not yet present in
 * folderPath, and the click listener dismisses the dialog and hands the text to the NameCallback.
 * The returned dialog is already on screen.
 */
package dev.soldavo.android.telvavan.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import debug.DebugLog;

import app.telvavan.ui.UiUtils;

import dev.soldavo.android.telvavan.R;

import java.util.regex.Pattern;

public final class NameInputDialog {

    /**
     * Matches one character that is a backslash, slash, colon, asterisk, question mark, double
     * quote, less-than, greater-than or pipe.
     */
    public static final Pattern ILLEGAL_CHARS_PATTERN = Pattern.compile("[\\\\/:\\*\\?\\\"<>|]");

    /**
     * Receives the confirmed name after the dialog has been dismissed.
     */
    public interface NameCallback {
        void onNameEntered(String name);
    }

    /**
     * title and okText are string resource ids. fileName may be null for an empty field, and
     * selectBaseName selects only the part before the last dot.
     */
    public static AlertDialog createNameDialog(final MainActivity activity,
                                               int title, int okText, final String fileName,
                                               final String folderPath, boolean selectBaseName, final NameCallback callback) {

        TextView txt = new TextView(activity);
        txt.setText(activity.getResources().getString(R.string.enter_new_name));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(
                activity.getResources().getDimensionPixelSize(R.dimen.dialog_list_padding_start),
                activity.getResources().getDimensionPixelSize(R.dimen.dialog_list_padding_start),
                activity.getResources().getDimensionPixelSize(R.dimen.dialog_list_padding_start),
                0
        );
        txt.setLayoutParams(params);
        txt.setTextColor(activity.getResources().getColor(R.color.dialog_title_text_color));

        final EditText input = new EditText(activity);
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        inputParams.setMargins(
                activity.getResources().getDimensionPixelSize(R.dimen.dialog_list_padding_start),
                0,
                activity.getResources().getDimensionPixelSize(R.dimen.dialog_list_padding_start),
                0
        );
        input.setLayoutParams(inputParams);
        input.setSingleLine();
        input.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        input.setPrivateImeOptions("disableEmoticonInput=true;inputType=filename;" +
                "disableLiveMessage=true;disableGifKeyboard=true;disableSticker=true");
        // With a null fileName the field starts empty and no selection or select-all is set.
        if (fileName != null) {
            // A name starting with an uppercase letter switches the keyboard to sentence capitals,
            // and any other name keeps the default input type.
            if (!TextUtils.isEmpty(fileName) && Character.isUpperCase(fileName.charAt(0))) {
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            }
            input.setText(fileName);
            // For "report.pdf" this gives 6, so with selectBaseName the selection covers "report".
            // A leading dot (index 0) or no dot (-1) falls back to selecting all text on focus.
            final int extensionPoint = fileName.lastIndexOf(".");
            if (extensionPoint > 0 && selectBaseName) {
                input.setSelection(0, extensionPoint);
            } else {
                input.setSelectAllOnFocus(true);
            }
        }
        // The hint shows the original name once the field has been cleared.
        input.setHint(fileName);
        input.setTextColor(activity.getResources().getColor(R.color.search_view_text_color));
        input.setHintTextColor(activity.getResources().getColor(R.color.search_view_hint_text_color));

        final TextView txtError = new TextView(activity);
        txtError.setText(activity.getResources().getString(R.string.already_in_use));
        LinearLayout.LayoutParams paramsWrong = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        paramsWrong.setMargins(
                activity.getResources().getDimensionPixelSize(R.dimen.dialog_list_padding_start),
                0,
                activity.getResources().getDimensionPixelSize(R.dimen.dialog_list_padding_start),
                0
        );
        txtError.setLayoutParams(paramsWrong);
        txtError.setTextColor(
                activity.getResources().getColor(R.color.dialog_wrong_text_color));
        // INVISIBLE rather than GONE keeps the line's space, so the dialog does not change height
        // when the error appears.
        txtError.setVisibility(View.INVISIBLE);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(txt);
        layout.addView(input);
        layout.addView(txtError);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(layout)
                .setNegativeButton(R.string.cancel, new ConfirmInputListener(activity, input))
                .setPositiveButton(okText, null) // will override later, avoid auto-dismiss
                .create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        UiUtils.setDialogOnBottom(dialog);

        // getButton returns the button only once the dialog has been shown, which is why these
        // listeners are attached here and not in the builder.
        final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Confirm stays disabled until the watcher sees a valid name. The prefilled text is set
        // before the watcher is added, so leaving the name unchanged keeps confirm disabled.
        button.setEnabled(false);
        // The filter is installed after setText, so it applies to later edits and not to the
        // prefilled name.
        input.setFilters(new InputFilter[]{new InvalidCharFilter(activity)});
        input.addTextChangedListener(new FileNameWatcher(button, txtError, folderPath));
        button.setOnClickListener(new ConfirmClickListener(activity, input, dialog, callback));

        setKeyboard(dialog);
        input.requestFocus();

        return dialog;
    }

    /**
     * Any failure is logged and swallowed, so the dialog still works without the forced keyboard.
     */
    private static void setKeyboard(Dialog dialog) {
        // make the dialog window focusable for the IME and keep the keyboard shown
        try {
            Window window = dialog.getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        } catch (Exception e) {
            DebugLog.logError(new StringBuilder(), UiUtils.TAG, "setDialogKeyboard: ", e);
        }
    }
}
