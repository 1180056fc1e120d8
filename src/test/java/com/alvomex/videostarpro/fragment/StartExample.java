/*
 * Starts the editor on two images and a video, then paints the two images' media files as solid
 * 64×64 PNGs and has the clip list reread them. After a wait it draws the whole window into a
 * bitmap and writes it to target/screen.png. NATIVE graphics mode makes the drawing produce real
 * pixels, and the qualifiers fix a 640×360 dp landscape screen.
 */
package com.alvomex.videostarpro.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (README): starts MainActivity under Robolectric as Android would, with the
 * host's part for RenderService and MallService, and saves the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class StartExample {
    @Test
    public void start() throws Exception {
        App app = App.start("image", "image", "video");
        // One colour per image clip; clip 2 is the video and keeps its file.
        int[] colors = {Color.rgb(200, 80, 60), Color.rgb(60, 140, 200)};
        for (int i = 0; i < colors.length; i++) {
            Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            picture.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(app.service.getClip(i).getMediaPath())) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Reloads the clip list so its thumbnails come from the files just written.
        app.bar.refreshClipList();
        // The condition never holds, so the call serves only as a wait that lets queued work run
        // for as long as App.await keeps waiting.
        App.await(() -> false);
        View screen = app.activity.getWindow().getDecorView();
        // Sized to the decor view, which has been laid out by this point.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("MainActivity started; its screen is in " + file.getAbsolutePath());
    }
}
