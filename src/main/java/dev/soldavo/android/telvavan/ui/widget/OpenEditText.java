package dev.soldavo.android.telvavan.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import dev.soldavo.android.telvavan.ui.LockActivity.BackKeyListener;

public class OpenEditText extends EditText {

    public interface KeyPreImeListener{}

    public KeyPreImeListener keyListener;

    public OpenEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    // intercept the back key before the IME and forward it to the activity's onBackPressed
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back is consumed only when a listener is set, and that listener must be a
        // BackKeyListener or the cast throws. It acts on the key press alone, so one press leaves
        // once. Any other key or event, or no listener, goes on to the IME.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.keyListener != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            ((BackKeyListener) this.keyListener).activity.onBackPressed();
            return true;
        }
        return false;
    }

    public void setOnKeyPreImeListener(KeyPreImeListener listener) {
        this.keyListener = listener;
    }
}
