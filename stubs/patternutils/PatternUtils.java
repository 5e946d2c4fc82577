// Stand-in for the pattern helper of the PatternLockView library (not served by any registry
// here): a drawn pattern as text, one digit (row * 3 + column) per dot.
package patternutils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public final class PatternUtils {
    public static String patternToString(PatternLockView view, List<PatternLockView.Dot> pattern) {
        StringBuilder text = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            text.append(dot.row * 3 + dot.column);
        }
        return text.toString();
    }
}
