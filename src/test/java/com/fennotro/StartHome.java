/*
 * Builds the home screen against the backend and lays its window out at 1080 by 2400. It prints
 * the text of each visible, non-empty TextView and draws the screen into target/home.png. Native
 * graphics mode has Robolectric draw with real graphics code.
 */
package com.fennotro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: opens the launcher against the backend stand-in, prints the texts
 * the screen shows and saves a screenshot to target/home.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHome extends BackendTest {

    @Test
    public void start() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridLayout recharge = activity.findViewById(R.id.glRecharge);
        waitFor(() -> recharge.getChildCount() > 0);
        Thread.sleep(1500);
        waitFor(() -> true);

        View root = activity.getWindow().getDecorView();
        // Measured with EXACTLY specs and laid out at the same size, so the views fill the bitmap
        // drawn below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2400);
        System.out.println("Home screen texts:");
        print(root);

        Bitmap bitmap = Bitmap.createBitmap(1080, 2400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White goes down first, so areas that no view paints come out white in the PNG rather
        // than transparent.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File file = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * A depth-first walk: a view that is not VISIBLE is skipped along with its whole subtree, and
     * TextViews with empty text print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
