/*
 * Holds a TextView, which must not be null, and a classifier slot; the nested helper gets a text
 * classifier from the view's context.
 */
package ui.toolbar;

import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;
import android.widget.TextView;

public final class TextClassifierHelper {
    public TextView textView;
    public TextClassifier classifier;

    public TextClassifierHelper(TextView textView) {
        if (textView == null) {
            throw new NullPointerException();
        }
        this.textView = textView;
    }

    public static final class Api28Impl {

        public static TextClassifier getTextClassifier(TextView textView) {
            TextClassificationManager textClassificationMgr = textView.getContext().getSystemService(TextClassificationManager.class);
            // Falls back to TextClassifier.NO_OP when no manager is available, so callers get a
            // usable classifier instead of null.
            return textClassificationMgr != null ? textClassificationMgr.getTextClassifier() : TextClassifier.NO_OP;
        }
    }

}
