/*
 * Runs the app's startup as a user would see it, with Bluetooth on, location granted and four
 * category rows. It then prints every text on the first screen and writes a PNG picture of that
 * screen to target/screenshot.png.
 */
package com.dralatix;

import static com.dralatix.TestSupport.app;
import static com.dralatix.TestSupport.insert;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dralatix.conference.categories.CategoriesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: the launcher intent, the startup flow with location allowed, then the texts
 * of the first screen and its picture in target/screenshot.png. Run on demand: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.bluetooth(true);
        // Granting location up front lets the startup flow pass without stopping at the permission
        // prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        String[] examples = {"Keynotes", "Workshops", "Exhibition", "Networking"};
        for (int i = 0; i < examples.length; i++) {
            insert("Categories", "c" + i, examples[i]);
        }
        // The categories activity is built from the intent that the startup activity started, so
        // it gets the same extras the app would hand it.
        View screen = Robolectric.buildActivity(CategoriesActivity.class, shadowOf(TestSupport.launch()).getNextStartedActivity())
                .setup().get().getWindow().getDecorView();
        System.out.println("On screen:\n" + String.join("\n", TestSupport.texts(screen)));
        // Drawing yields real pixels because of the native graphics mode; the size comes from the
        // decor view that setup() laid out.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
