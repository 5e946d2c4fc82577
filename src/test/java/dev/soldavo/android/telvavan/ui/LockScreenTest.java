/*
 * Walks the lock flows across BaseActivity, LockSettingsActivity and LockActivity, passing results
 * between the screens by hand. gate marks a host as not unlocked and captures the request-101
 * intent it starts. setUp and lockScreen build the settings or lock screen from that intent, and
 * assertUnlocked feeds the lock screen's result back to the host. The helpers type PINs, draw
 * patterns and pick a lock type through the real widgets. Each test checks the saved type, that
 * wrong input leaves the screen open, and that right input sets FileCipher.instance and unlocks
 * the host; tearDown clears FileCipher after every test.
 */
package dev.soldavo.android.telvavan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.lifecycle.o_2;

import com.andrognito.patternlockview.PatternLockView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.robolectric.shadows.ShadowAlertDialog;

import app.filelock.LockedFileDatabase;
import app.filelock.TelvaVan;
import app.lock.FileCipher;
import telvavan.model.FileEntry;
import app.telvavan.actions.BaseActivity;

/** The lock jobs: first setup, unlock, and the lock gate of the screens (request 101). */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    @After
    public void tearDown() {
        FileCipher.clear();
    }

    /**
     * A new o_2 is built on the application at every call, with the arguments the other tests use.
     */
    private static o_2 prefs() {
        return new o_2(4, RuntimeEnvironment.getApplication());
    }

    /** The lock gate of a screen that is not unlocked: request 101 and the screen it starts. */
    private static ShadowActivity.IntentForResult gate(BaseActivity host) {
        // Clearing isUnlocked first makes showLockScreen(true) start the gate, even for a host
        // unlocked by an earlier step.
        host.isUnlocked = false;
        host.showLockScreen(true);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // 101 is the gate's request code whichever screen it opens, the settings on first setup or
        // the lock screen later.
        assertEquals(101, started.requestCode);
        return started;
    }

    /** Picks a row of the lock type list that the settings screen opens. */
    static void pickType(int index) {
        // Idling first shows the lock-type popup the settings screen opened, so
        // getLatestPopupWindow returns it.
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        // The ListView sits somewhere inside the popup's content, so findList searches the view
        // tree for it.
        ListView list = findList(popup.getContentView());
        // The row index is both position and id, and it is zero-based, so lock type 2 is row 1.
        list.performItemClick(null, index, index);
        ShadowLooper.idleMainLooper();
    }

    private static ListView findList(View view) {
        // Returns the first ListView found in a depth-first walk, or null when the tree has none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static void typePin(View pinView, String pin) {
        ViewGroup pad = (ViewGroup) pinView;
        for (char c : pin.toCharArray()) {
            // Every child of the pad is cast to Button. Each digit clicks the key whose label
            // equals it, and a digit with no key clicks nothing.
            for (int i = 0; i < pad.getChildCount(); i++) {
                Button key = (Button) pad.getChildAt(i);
                if (key.getText().toString().equals(String.valueOf(c))) key.performClick();
            }
        }
        // One idle after all digits lets the listeners that react to a full PIN run before the
        // caller checks.
        ShadowLooper.idleMainLooper();
    }

    /** Draws through the given dots (0-8, row by row) of the 3x3 grid. */
    static void drawPattern(PatternLockView view, int... dots) {
        // A view that was never laid out has width 0, so it is laid out at 300 by 300 to give the
        // dots a place.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 300, 300);
        }
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // Each dot sits at the centre of its third. Column dot%3 gives x = width*(2*col+1)/6,
            // and row dot/3 gives y the same way; for dot 5 on 300 pixels, column 2 and row 1 give
            // x=250 and y=150.
            float x = view.getWidth() * (dots[i] % 3 * 2 + 1) / 6f;
            float y = view.getHeight() * (dots[i] / 3 * 2 + 1) / 6f;
            // The first dot is a press and the rest are moves, one millisecond apart. An up event
            // at the last dot ends the gesture.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
            if (i == dots.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** First setup from the lock gate: picks the type, lets the test enter it, saves. */
    static void setUp(BaseActivity host, int type, Runnable enter, LockSettingsActivity[] screen) {
        // With no lock saved yet, the gate must open LockSettingsActivity, which the next line
        // checks.
        ShadowActivity.IntentForResult started = gate(host);
        assertEquals(LockSettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        LockSettingsActivity settings = Robolectric.buildActivity(LockSettingsActivity.class, started.intent).setup().get();
        screen[0] = settings;
        // type is one-based and the list row zero-based, so pickType gets type - 1; the check
        // confirms which type the screen took.
        pickType(type - 1);
        assertEquals(type, settings.lockType);
        enter.run();
        // Saving must finish the settings screen with RESULT_OK. Its result intent is then handed
        // to the host as the gate's result, which must leave the host unlocked.
        settings.findViewById(dev.soldavo.android.telvavan.R.id.btn_lock_set_save).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertTrue(host.isUnlocked);
    }

    /** Relaunch: the gate starts the lock screen. */
    static LockActivity lockScreen(BaseActivity host) {
        ShadowActivity.IntentForResult started = gate(host);
        assertEquals(LockActivity.class.getName(), started.intent.getComponent().getClassName());
        // Once a lock is saved, the same gate opens LockActivity instead.
        return Robolectric.buildActivity(LockActivity.class, started.intent).setup().get();
    }

    static void assertUnlocked(BaseActivity host, LockActivity lock) {
        // 200 ms of main-looper time lets delayed work after the right input run. Then the screen
        // must have finished with RESULT_OK and set a session key.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertNotNull(FileCipher.instance);
        // The host gets the lock screen's result intent, answered against a new LockActivity
        // intent rather than the captured one.
        shadowOf(host).receiveResult(new Intent(lock, LockActivity.class), Activity.RESULT_OK, shadowOf(lock).getResultIntent());
        assertTrue(host.isUnlocked);
    }

    @Test
    public void pinSetUpThenWrongPinRefusedRightPinUnlocks() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        final LockSettingsActivity[] settings = new LockSettingsActivity[1];
        setUp(host, 2, () -> typePin(settings[0].lockInputHelper.pinView, "1234"), settings);
        // prefs().b() gives 2 after the PIN setup, and lock_pin_length is 4 for 1234.
        assertEquals(2, prefs().b());
        assertEquals(4, prefs().a("lock_pin_length"));

        // Clearing the key means only the lock screen can set it again, so a null
        // FileCipher.instance below shows the wrong PIN set none.
        FileCipher.clear();
        LockActivity lock = lockScreen(host);
        typePin(lock.lockView.pinView, "12");
        CharSequence dots = lock.lockView.pinDotText.getTransformationMethod()
                .getTransformation(lock.lockView.pinDotText.getText(), lock.lockView.pinDotText);
        // The transformed dot text begins with one mark per digit typed, two here.
        assertEquals("\u2b24\u2b24", new StringBuilder(dots.subSequence(0, 2)).toString());
        // 12 then 35 makes 1235, a wrong PIN: the screen stays open, the dots are cleared and no
        // key is set.
        typePin(lock.lockView.pinView, "35");
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(lock.isFinishing());
        assertEquals("", lock.lockView.pinDotText.getText().toString());
        assertEquals(null, FileCipher.instance);

        typePin(lock.lockView.pinView, "1234");
        assertUnlocked(host, lock);
    }

    @Test
    public void patternSetUpThenWrongPatternRefusedRightPatternUnlocks() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        final LockSettingsActivity[] settings = new LockSettingsActivity[1];
        setUp(host, 1, () -> drawPattern(settings[0].lockInputHelper.patternView, 0, 1, 2, 5), settings);
        assertEquals(1, prefs().b());

        FileCipher.clear();
        LockActivity lock = lockScreen(host);
        // 0,1,2,4 differs from the saved 0,1,2,5 only in its last dot, and it leaves the view in
        // WRONG mode.
        drawPattern(lock.lockView.patternView, 0, 1, 2, 4);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(lock.isFinishing());
        assertEquals(PatternLockView.WRONG, lock.lockView.patternView.getPatternViewMode());

        drawPattern(lock.lockView.patternView, 0, 1, 2, 5);
        assertUnlocked(host, lock);
    }

    @Test
    public void passwordOnlyWhenPurchased() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ShadowActivity.IntentForResult started = gate(host);
        LockSettingsActivity settings = Robolectric.buildActivity(LockSettingsActivity.class, started.intent).setup().get();
        // Without the purchase, picking row 2 (type 3) leaves lockType as it was.
        int before = settings.lockType;
        pickType(2);
        assertEquals(before, settings.lockType);

        // With is_purchased_password_lock_type set to true, type 3 can be picked and saved, giving
        // prefs().b() 3.
        prefs().p("is_purchased_password_lock_type", "true");
        final LockSettingsActivity[] screen = new LockSettingsActivity[1];
        setUp(host, 3, () -> screen[0].lockInputHelper.passwordEditText.setText("secret"), screen);
        assertEquals(3, prefs().b());

        FileCipher.clear();
        LockActivity lock = lockScreen(host);
        lock.lockView.passwordEditText.setText("wrong");
        lock.lockView.passwordOkButton.performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(lock.isFinishing());
        // A wrong password empties the field and keeps the screen open.
        assertEquals("", lock.lockView.passwordEditText.getText().toString());

        lock.lockView.passwordEditText.setText("secret");
        lock.lockView.passwordOkButton.performClick();
        assertUnlocked(host, lock);
    }

    @Test
    public void passwordOfTheFirstSetupIsAskedForAfterLeavingAndReturning() {
        // The controller is kept so the host can be stopped and restarted later in the test.
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity host = controller.get();
        ShadowActivity.IntentForResult started = gate(host);
        ActivityController<LockSettingsActivity> setup =
                Robolectric.buildActivity(LockSettingsActivity.class, started.intent).setup();
        LockSettingsActivity settings = setup.get();
        // The first setup shows the password layout straight away, with no type picked.
        assertEquals(View.VISIBLE, settings.lockInputHelper.passwordLayout.getVisibility());
        settings.lockInputHelper.passwordEditText.setText("Tulip#88");
        settings.findViewById(dev.soldavo.android.telvavan.R.id.btn_lock_set_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // The settings screen is destroyed before its result reaches the host.
        setup.pause().stop().destroy();
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        // prefs().b() gives -1 after this setup, yet the lock screen below still asks for the
        // password.
        assertEquals(-1, prefs().b());

        FileCipher.clear();
        controller.pause().stop();
        // Restarting the host after the key was cleared starts the gate by itself, with request
        // 101 and LockActivity.
        controller.restart().start().resume();
        started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        assertEquals(LockActivity.class.getName(), started.intent.getComponent().getClassName());
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, started.intent).setup().get();
        assertEquals(View.VISIBLE, lock.lockView.passwordLayout.getVisibility());
        // A password that differs only in its last character is refused.
        lock.lockView.passwordEditText.setText("Tulip#87");
        lock.lockView.passwordOkButton.performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(lock.isFinishing());

        lock.lockView.passwordEditText.setText("Tulip#88");
        lock.lockView.passwordOkButton.performClick();
        assertUnlocked(host, lock);
    }

    @Test
    public void emptyEntryIsRefusedAndKeepsTheSessionKey() throws Exception {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        prefs().p("is_purchased_password_lock_type", "true");
        final LockSettingsActivity[] screen = new LockSettingsActivity[1];
        setUp(host, 3, () -> screen[0].lockInputHelper.passwordEditText.setText("secret"), screen);
        FileCipher session = FileCipher.instance;

        LockActivity lock = lockScreen(host);
        // OK with an empty field neither finishes the screen nor replaces the key; assertSame
        // checks that the object from the setup is still in FileCipher.instance.
        lock.lockView.passwordOkButton.performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(lock.isFinishing());
        assertSame(session, FileCipher.instance);
    }

    @Test
    public void backInThePasswordFieldLeavesLikeBack() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        prefs().p("is_purchased_password_lock_type", "true");
        final LockSettingsActivity[] screen = new LockSettingsActivity[1];
        setUp(host, 3, () -> screen[0].lockInputHelper.passwordEditText.setText("secret"), screen);

        LockActivity lock = lockScreen(host);
        final int[] backs = {0};
        // An enabled callback on the dispatcher counts each back press that reaches it.
        lock.getOnBackPressedDispatcher().addCallback(new androidx.activity.OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backs[0]++;
            }
        });
        // one press: the key goes down, then up
        lock.lockView.passwordEditText.onKeyPreIme(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // The down and up events together count as one back, as the count of 1 shows.
        lock.lockView.passwordEditText.onKeyPreIme(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(1, backs[0]);
        // Besides the one back that reaches the dispatcher, the screen finishes with
        // RESULT_CANCELED.
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lock).getResultCode());
    }

    @Test
    public void changeFromSettingsReLocksFilesWithTheNewCredential() throws Exception {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        final LockSettingsActivity[] screen = new LockSettingsActivity[1];
        setUp(host, 2, () -> typePin(screen[0].lockInputHelper.pinView, "1234"), screen);

        // A file locked under the first PIN
        File file = new File(host.getFilesDir(), "note.txt");
        // Plain bytes in the app's files directory, locked next with the key from PIN 1234.
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        FileEntry entry = new FileEntry(file, host.getFilesDir().getPath(), false);
        // lockFile encrypts with the session key; a null errorMessage means it worked, and
        // outputPath names the locked file.
        TelvaVan.LockResult locked = new TelvaVan().lockFile(host, FileCipher.instance, entry, null);
        assertEquals(null, locked.errorMessage);
        // populate points the entry at the locked file before it is stored, so the database row
        // holds the path the re-lock will find.
        FileEntry.populate(entry, new File(locked.outputPath));
        new LockedFileDatabase(host).updateFile(entry);

        // Settings: change to a new PIN (request 102) and confirm the re-lock
        host.showLockSettings(false);
        // showLockSettings(false) opens the settings with request 102 rather than the gate's 101.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(102, started.requestCode);
        LockSettingsActivity settings = Robolectric.buildActivity(LockSettingsActivity.class, started.intent).setup().get();
        // Row 1 is type 2, so the new credential is the PIN 5678.
        pickType(1);
        typePin(settings.lockInputHelper.pinView, "5678");
        settings.findViewById(dev.soldavo.android.telvavan.R.id.btn_lock_set_save).performClick();
        ShadowLooper.idleMainLooper();
        // Saving a new credential while a locked file is stored asks for confirmation, and the
        // positive button starts the re-lock.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The re-lock runs off the main thread, so the loop sleeps and idles up to 200 times at 50
        // ms, about ten seconds, until the screen finishes.
        for (int i = 0; i < 200 && !settings.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // is_changed_locked_files in the result tells the host that stored files were re-locked.
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("is_changed_locked_files", false));

        FileCipher.clear();
        LockActivity lock = lockScreen(host);
        // The old PIN 1234 no longer unlocks, so the lock screen stays open.
        typePin(lock.lockView.pinView, "1234");
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(lock.isFinishing());
        typePin(lock.lockView.pinView, "5678");
        assertUnlocked(host, lock);

        // Exactly one stored row ends in the locked suffix. Unlocking it with the key from 5678
        // gives back the original hello.
        ArrayList<FileEntry> stored = new LockedFileDatabase(host).getFiles("path LIKE '%.file_locker'", null);
        assertEquals(1, stored.size());
        TelvaVan.LockResult opened = new TelvaVan().unlockFile(host, FileCipher.instance, stored.get(0), null, null);
        assertEquals(null, opened.errorMessage);
        assertEquals("hello", new String(Files.readAllBytes(new File(opened.outputPath).toPath()), StandardCharsets.UTF_8));
    }
}
