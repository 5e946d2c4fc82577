// Stand-in for com.andrognito PinLockView (not served by any registry here): a keypad of the
// digits 0-9 and a delete key that builds a PIN of at most the set length and reports each change
// to its listener. Only the members this app calls.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

import pinlistener.PinListener;

public class PinLockView extends GridLayout {

    private final StringBuilder pin = new StringBuilder();
    /**
     * Starts at 0, so every digit is refused until setPinLength is called; the library's
     * PinLockView defaults to a length of 4.
     */
    private int pinLength;
    private PinListener listener;

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "\u232b"};
        for (final String key : keys) {
            Button button = new Button(context);
            button.setText(key);
            button.setEnabled(!key.isEmpty());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    press(key);
                }
            });
            addView(button);
        }
    }

    private void press(String key) {
        if (key.equals("\u232b")) {
            if (pin.length() == 0) return;
            pin.deleteCharAt(pin.length() - 1);
        } else if (pin.length() < pinLength) {
            pin.append(key);
        } else {
            return;
        }
        if (listener != null) {
            listener.onPinChanged(pin.length(), pin.toString());
        }
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
    }

    public void setPinLockListener(PinListener listener) {
        this.listener = listener;
    }

    public void resetPinLockView() {
        pin.setLength(0);
    }
}
