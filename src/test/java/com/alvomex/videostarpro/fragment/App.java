/*
 * Test fixture that brings up MainActivity and RenderService under Robolectric and registers the
 * binder that answers binds to MallService. It writes empty media files and adds each one through
 * the service, then exposes the activity, service and bottom bar fragment. Setup order matters:
 * preferences and the service binding are in place before the activity is built, and clips are
 * added only after the activity is visible. idle and await drive the paused main looper so that
 * posted and background-posted work gets to run.
 */
package com.alvomex.videostarpro.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alvomex.videostarpro.screens.MainActivity;
import com.alvomex.videostarpro.services.RenderService;
import com.alvomex.videostarpro.small.data.EffectRepository;
import com.alvomex.videostarpro.small.download.MallService;
import com.wondershare.filmorago.navigation.Navigator;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as Android would, doing the host's part for its services, with a project of clips. */
public final class App {
    public final MainActivity activity;
    public final RenderService service;
    public final FragmentBarBottom bar;

    private App(MainActivity activity, RenderService service) {
        this.activity = activity;
        this.service = service;
        // The bar fragment is looked up once, here; tests that remove it keep using this same
        // reference.
        this.bar = Navigator.getTopFragment(activity);
    }

    /** kinds: "image", "video" or "audio" (the music), added in order through the project's own addClip. */
    public static App start(String... kinds) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Points EffectRepository's stored URL at the local "stubs/store" directory, written
        // before the activity is built so that code running during creation already sees it.
        app.getSharedPreferences(EffectRepository.PREFS, Context.MODE_PRIVATE).edit()
                .putString(EffectRepository.KEY_URL, new File("stubs/store").toURI().toString()).commit();
        Intent mall = new Intent(app, MallService.class);
        // Robolectric does not start a service for bindService by itself; registering the binder
        // returned by onBind makes binds to this intent connect to a real MallService instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mall, new ComponentName(app, MallService.class),
                Robolectric.setupService(MallService.class).onBind(mall));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // The render service is set up after create and before start, so start, resume and visible
        // all run with it present.
        RenderService service = Robolectric.setupService(RenderService.class);
        controller.start().resume().visible();
        for (int i = 0; i < kinds.length; i++) {
            // Example: index 1 with kind "video" writes "clip1.mp4"; any kind other than image or
            // video gets ".mp3". The files are empty.
            File file = new File(app.getFilesDir(), "clip" + i + (kinds[i].equals("image") ? ".png" : kinds[i].equals("video") ? ".mp4" : ".mp3"));
            file.createNewFile();
            service.addClip(file.getPath(), kinds[i] + "/*");
        }
        App started = new App(controller.get(), service);
        // The clip list is refreshed explicitly once the clips exist, then idle lets the work it
        // posted finish before the test starts.
        started.bar.refreshClipList();
        idle();
        return started;
    }

    public static void idle() {
        // Runs every task already due on the paused main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, with its frames, until the condition holds (background loads post back to it). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms real sleep plus 20 ms of looper time, about 5 s of wall time
        // and 10 s of looper time. It returns quietly if the condition never holds, so callers
        // assert afterwards.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
