/*
 * Waits for the feed's first set image, renders the window's decor view into a PNG, then prints
 * visible text depth-first.
 */
package com.dalmero.guru;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmero.guru.activities.FeedActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its users do (README): the stub server on 127.0.0.1, then the launcher
 * activity; leaves a screenshot in target/feed.png and prints the texts shown.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        FeedActivity activity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.activity_feed_listView);
        // Waits until more than two rows are attached and the first set's image drawable is 240
        // pixels wide before drawing.
        waitFor(() -> list.getChildCount() > 2 && ((android.widget.ImageView) list.getChildAt(1).findViewById(R.id.cell_feed_content_imageView)).getDrawable().getIntrinsicWidth() == 240);

        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's size; NATIVE graphics mode lets draw produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; if the target folder is
        // missing, the stream throws.
        File file = new File("target/feed.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // A hidden or gone view ends the walk for its whole subtree, so texts inside it are not
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only TextViews with non-empty text print, indented by two spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
