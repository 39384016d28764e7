/*
 * Runs the app once instead of testing it. Native graphics and a fixed 360x640 dp, xhdpi screen
 * give the window real pixels to draw. The run waits out the splash before saving an image of
 * whichever screen came next.
 */
package com.priteria.multifacility.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.priteria.multifacility.android.activity.MainActivity;
import com.priteria.multifacility.android.common.fragments.SplashFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import mxserver.MxServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric hosts the app. It starts the mxServer stand-in, launches MainActivity,
 * lets the splash check the app version with the stand-in, and writes what the screen shows to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Reading the base URL goes through MxServer.shared(), so the server is up before the
        // activity is built and sends its first request.
        System.out.println("mxServer stand-in at " + MxServer.shared().getBaseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each round sleeps 20 ms, then runs what is queued on the main looper. The loop stops
        // when flContent holds anything but the splash, or after 10 s (about 500 rounds) with the
        // splash still shown.
        long deadline = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof SplashFragment
                && System.currentTimeMillis() < deadline);
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory; a missing target folder makes
        // FileOutputStream throw, failing the run before the last line is printed.
        File screenshot = new File("target", "screen.png");
        OutputStream out = new FileOutputStream(screenshot);
        // PNG is lossless, so the quality of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("The app shows " + activity.getSupportFragmentManager().findFragmentById(R.id.flContent)
                .getClass().getSimpleName() + "; screenshot: " + screenshot.getAbsolutePath());
    }
}
