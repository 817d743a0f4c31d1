/*
 * Chains two activity builds: the splash runs until it fires its intent, and that intent's class
 * and extras build the next screen. The window's view tree is then measured, laid out and drawn by
 * hand at a fixed phone size, since nothing does that for a saved image here.
 */
package com.cyrovex.beachsudoku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here: the splash, then after 2 s the screen it opens.
 * Prints the shown activity and its texts and saves the screen as target/screen.png. Run it with
 * `mvn test -Dtest=StartApp`; the plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.prepare();

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.idle(2000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // asSubclass fails at once if the launched class is not an Activity; passing the intent
        // keeps its extras.
        Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        Host.idle(3000);

        View root = shown.getWindow().getDecorView();
        System.out.println("Shown: " + shown.getClass().getSimpleName());
        printTexts(root);
        // EXACTLY specs force the decor view to 1080 by 1920; without measure and layout the views
        // keep zero size and draw nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        // The target directory must already exist or opening the stream throws; PNG ignores the
        // quality value.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Depth-first walk that skips a hidden view with all its children and prints only
        // non-empty texts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
