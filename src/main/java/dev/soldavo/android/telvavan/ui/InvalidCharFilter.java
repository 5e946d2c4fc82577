/*
 * Input filter that rejects any edit whose incoming source text matches NameInputDialog's
 * illegal-character pattern, and shows a short toast when it does.
 */
package dev.soldavo.android.telvavan.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import dev.soldavo.android.telvavan.R;

public final class InvalidCharFilter implements InputFilter {

    public final Context context;

    public InvalidCharFilter(MainActivity context) {
        this.context = context;
    }

    @Override
    public final CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned destination, int destStart, int destEnd) {
        if (NameInputDialog.ILLEGAL_CHARS_PATTERN.matcher(source).find()) {
            Toast.makeText(context, R.string.invalid_chars, Toast.LENGTH_SHORT).show();
            // Returning the span that the edit would replace keeps that text unchanged, so the
            // whole inserted chunk is dropped, not only its illegal characters.
            source = destination.subSequence(destStart, destEnd);
        }
        return source;
    }
}
