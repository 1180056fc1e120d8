/*
 * Hosts the editor. onCreate starts RenderService and registers a receiver for its
 * ACTION_ADD_MODE_DONE broadcast. On a fresh start only, it adds the side panel and bottom bar
 * fragments under fixed tags. When the add-clip picker answers, onActivityResult brings a non-file
 * Uri into app storage, adds the path to RenderService with a MIME type and asks the top fragment
 * to refresh its clip list. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.alvomex.videostarpro.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.alvomex.starfx.videoshow.R;
import com.alvomex.videostarpro.fragment.FragmentBarBottom;
import com.alvomex.videostarpro.fragment.FragmentBarLeft;
import com.alvomex.videostarpro.services.RenderService;
import com.wondershare.filmorago.model.CaptionInfo;
import com.wondershare.filmorago.navigation.Navigator;
import com.wondershare.jni.NativeClip;
import com.wondershare.utils.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;

/** The editor: the preview, the side panel and the bottom bar. */
public class MainActivity extends Activity {
    public static final String TAG_BOTTOM = "bar_bottom";
    public static final String TAG_LEFT = "bar_left";

    /**
     * On the broadcast, the top fragment found by Navigator is put back into add mode 1.
     */
    private final BroadcastReceiver addModeDone = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Navigator.getTopFragment(MainActivity.this).setAddMode(1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        startService(new Intent(this, RenderService.class));
        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts from this app; RenderService
        // sends the broadcast with setPackage set to its own package.
        registerReceiver(addModeDone, new IntentFilter(RenderService.ACTION_ADD_MODE_DONE), Context.RECEIVER_NOT_EXPORTED);
        // After a recreation the FragmentManager restores both fragments itself, so adding them
        // again would create duplicates.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.left_container, new FragmentBarLeft(), TAG_LEFT)
                    .add(R.id.bottom_container, new FragmentBarBottom(), TAG_BOTTOM)
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(addModeDone);
        super.onDestroy();
    }

    /** Clip mode: the preview is labelled as editing the project's clips. */
    public void setClipMode(boolean clipMode) {
        ((TextView) findViewById(R.id.preview_mode)).setText(clipMode ? getString(R.string.clip_mode) : "");
    }

    /** Shows the clip's captions over the preview, one a line. */
    public void showCaptions(NativeClip clip, ArrayList<CaptionInfo> captions) {
        StringBuilder text = new StringBuilder();
        for (CaptionInfo caption : captions) {
            // A line break goes before every caption but the first; an empty list gives empty
            // text.
            text.append(text.length() > 0 ? "\n" : "").append(caption.getText());
        }
        ((TextView) findViewById(R.id.preview_captions)).setText(text);
    }

    /** The add-clip picker's answer: the picked file joins the project and the bar lists it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        RenderService service = RenderService.getInstance();
        // Any other request, a cancel, a missing Uri or a service that isn't running leaves the
        // project unchanged.
        if (requestCode != Navigator.REQUEST_ADD_CLIP || resultCode != RESULT_OK || data == null
                || data.getData() == null || service == null) {
            return;
        }
        Uri uri = data.getData();
        try {
            // The path is used as is only for file Uris, where getPath is the file system path.
            String path = uri.getPath();
            String type = getContentResolver().getType(uri);
            if (!"file".equals(uri.getScheme())) {
                // Other Uris are streamed into the app's files directory under a name made from
                // the current time in milliseconds.
                File copy = new File(getFilesDir(), "media_" + System.currentTimeMillis());
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    Files.copy(in, copy.toPath());
                }
                path = copy.getPath();
            }
            // The resolver's type is preferred; when it is null, the type is guessed from the
            // path's extension. The type is what makes addClip treat the file as audio, video or
            // image.
            service.addClip(path, type != null ? type : URLConnection.guessContentTypeFromName(path));
            Navigator.getTopFragment(this).refreshClipList();
        } catch (IOException e) {
            // A failed copy is logged, and nothing is added.
            Logger.error("main", "can't add " + uri + ": " + e);
        }
    }
}
