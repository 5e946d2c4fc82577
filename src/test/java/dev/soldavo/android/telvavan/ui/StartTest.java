/*
 * Runs under Robolectric in native graphics mode, so drawing a view onto a Bitmap yields real
 * pixels. The test builds whatever activity the launcher intent names, takes the intent that
 * activity started for a result, and runs it through LockSettingsActivity with the LockScreenTest
 * helpers. It then hands the setup's OK result back to the first activity. Each shoot call numbers
 * its file from the shared shots counter, so the files sort in the order the screens appeared.
 */
package dev.soldavo.android.telvavan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import dev.soldavo.android.telvavan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The README's start command: launches the app as a phone would, from the manifest's launcher
 * intent, through the lock gate (first setup with a PIN), and saves a PNG of each screen shown
 * under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    /**
     * Incremented before use, so file numbers start at 1.
     */
    private int shots = 0;

    @Test
    public void startsFromLauncherThroughTheLockGate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("started: " + app.getClass().getName());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Null when the manifest declares no launcher activity for this package.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        // setup() takes the activity through create, start, resume and visible, and its shadow
        // records whatever it starts meanwhile.
        Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        // first launch: the gate opens the first setup
        ShadowActivity.IntentForResult gate = shadowOf(main).getNextStartedActivityForResult();
        // If nothing was started for a result, gate is null and this line ends the test with an
        // exception.
        assertEquals(101, gate.requestCode);
        LockSettingsActivity setup = Robolectric.buildActivity(LockSettingsActivity.class, gate.intent).setup().get();
        shoot(setup);
        LockScreenTest.pickType(1);
        LockScreenTest.typePin(setup.lockInputHelper.pinView, "1234");
        shoot(setup);
        setup.findViewById(R.id.btn_lock_set_save).performClick();
        // Runs what the click posted to the main looper, so the result code is set before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        // Delivers the setup's result intent to the first activity's onActivityResult, matched to
        // the gate's request by its intent.
        shadowOf(main).receiveResult(gate.intent, Activity.RESULT_OK, shadowOf(setup).getResultIntent());
        // Forty turns of 100 ms move the looper clock 4 s in all, while the 20 ms sleeps give
        // other threads 0.8 s of real time to post work back.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(main.findViewById(R.id.root_layout) == null || main.findViewById(R.id.root_layout).getVisibility() == View.VISIBLE);
        shoot(main);
    }

    private void shoot(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Measured and laid out at exactly 480 by 800 pixels to match the bitmap, whatever the
        // device configuration.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the second shot goes to target/screens/2-LockSettingsActivity.png, relative
        // to the working directory.
        File file = new File("target/screens/" + (++shots) + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
