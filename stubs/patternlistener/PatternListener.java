// Stand-in for the listener of the PatternLockView library (not served by any registry here),
// with the callbacks LockViewController implements.
package patternlistener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.ArrayList;

public interface PatternListener {
    void onStarted();

    void onProgress();

    void onComplete(ArrayList<PatternLockView.Dot> pattern);

    void onCleared();
}
