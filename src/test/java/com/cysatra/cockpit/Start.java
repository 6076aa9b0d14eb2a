package com.cysatra.cockpit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cysatra.cockpit.activities.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the server replacement and MainActivity under Robolectric, lets the configured
 * tournament load, prints the texts on the screen and writes target/screenshot.png.
 * Run it with: mvn -B test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
    @Test
    public void start() throws Exception {
        final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View root = activity.getWindow().getDecorView();
        // The landing screen has loaded once its list shows under the tabs.
        waitFor(() -> texts(root).size() > 4);
        // After the first load, 50 rounds of 20 ms give later loads about a second more before the
        // capture.
        for (int i = 0; i < 50; i++) {
            waitFor(() -> true);
            Thread.sleep(20);
        }
        System.out.println("Screen texts: " + texts(root));
        // Uses the window's laid-out size. A zero size here makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality of 100 has no effect. The target directory must
            // exist, as it does after a Maven build.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
