package app.lock;

import androidx.activity.e_2;

public final class LogTag {

    public static final String TAG = e_2.e(LogTag.class, new StringBuilder(), ": ");
}
