/*
 * Launches the app through its splash and prints the action-bar title and every visible text of
 * the home screen's frame. It then renders the whole window into a PNG file.
 */
package com.fensabex.railways.whereismytrain;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The README's start command: launches the app, prints the home screen and writes target/home.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity main = AppFlow.start();
        View root = main.getWindow().getDecorView();
        System.out.println("== " + main.getSupportActionBar().getTitle() + " ==");
        for (String text : AppFlow.texts(main.findViewById(R.id.frame_layout))) {
            System.out.println("  " + text);
        }
        // Native graphics mode lets the laid-out decor view draw into a real bitmap of its own
        // width and height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target directory does not exist; try-with-resources closes
        // the file even when compress throws.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }
}
