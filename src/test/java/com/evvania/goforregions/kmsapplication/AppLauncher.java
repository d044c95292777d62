/*
 * Robolectric test that opens ChannelPageActivity on a 400 by 760 dp screen, waits until the
 * entries list has more than one child and then two more seconds, and draws the whole window into
 * a bitmap. It writes the bitmap to target/launcher.png and prints every visible, non-empty text
 * in view-tree order. Server setup and waitFor come from ServerTest.
 */
package com.evvania.goforregions.kmsapplication;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvania.goforregions.kmsapplication.activities.ChannelPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: runs the launcher against the stand-in server, saves the screen to
 * target/launcher.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class AppLauncher extends ServerTest {
    @Test
    public void launch() throws Exception {
        // setup drives the activity to a resumed, visible state, so its views exist and are laid
        // out.
        ChannelPageActivity activity = Robolectric.buildActivity(ChannelPageActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.entriesRecyclerView);
        waitFor(() -> list.getChildCount() > 1);
        // The deadline is fixed before waiting, so this waits about two seconds of wall-clock
        // time.
        long settle = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > settle);

        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; native graphics mode is what makes draw produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            // PNG ignores the quality argument, so 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/launcher.png; texts shown:");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A TextView that is hidden or empty prints nothing, and since it is no ViewGroup its
        // branch ends there.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
