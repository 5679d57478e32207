package com.prisario.music;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.prisario.music.util.LrcPathConfig;
import com.prisario.music.widget.WidgetTaskExecutor;
import com.prisario.stubs.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The host's part under Robolectric, for the start and the tests: permissions, audio files in
 * the music folder of external storage, the MediaStore stand-in, playback durations for
 * ShadowMediaPlayer, and {@link #settle()} which runs the main looper, the widget executor and
 * the recorded service starts until all is quiet.
 */
public class Host {

    private final Application app = RuntimeEnvironment.getApplication();
    /** One live controller per service class name. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    /** Sets the host up, with copies of the given audio files in {@code <external storage>/Music/}. */
    public Host(File... audioFiles) throws IOException {
        // Granted up front so the app's permission checks pass without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.INTERNET, Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.WRITE_SETTINGS);
        // Set once per class loader, so at the first test's storage: each test has its own.
        LrcPathConfig.lrcDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lyrics/";
        File music = musicDir();
        music.mkdirs();
        for (File file : audioFiles) {
            // REPLACE_EXISTING lets a second Host in the same test copy the same names again.
            Files.copy(file.toPath(), new File(music, file.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The files are listed at each lookup, so files copied after this Host are found too.
        // Sources with no file under external storage get null.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            List<File> files = new ArrayList<>();
            listFiles(Environment.getExternalStorageDirectory(), files);
            for (File file : files) {
                if (DataSource.toDataSource(file.getAbsolutePath()).equals(dataSource)) {
                    // Duration from the file, with no preparation delay.
                    return new ShadowMediaPlayer.MediaInfo(MediaStoreProvider.durationOf(file), 0);
                }
            }
            return null;
        });
    }

    /** {@code <external storage>/Music}, where the audio files are copied. */
    public static File musicDir() {
        return new File(Environment.getExternalStorageDirectory(), "Music");
    }

    private static void listFiles(File dir, List<File> out) {
        // null for a missing or unreadable directory, which is skipped.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    listFiles(child, out);
                } else {
                    out.add(child);
                }
            }
        }
    }

    /**
     * Up to 20 rounds of: idle the main looper, wait for the tasks queued on WidgetTaskExecutor,
     * hand each recorded service start to its service, drop services that stopped themselves.
     * Ends early once a round found nothing to do.
     */
    public void settle() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // A no-op task queued behind the others; waiting for it stands for waiting for them.
            // The timeout turns a hang into a failure.
            FutureTask<Void> marker = new FutureTask<>(() -> { }, null);
            WidgetTaskExecutor.execute(marker);
            try {
                marker.get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new IllegalStateException("WidgetTaskExecutor did not settle", e);
            }
            boolean busy = dropStopped();
            ShadowApplication shadowApp = shadowOf(app);
            Intent intent;
            while ((intent = shadowApp.getNextStartedService()) != null) {
                // Starts without a component name no service and are dropped.
                if (intent.getComponent() != null) {
                    start(intent);
                    busy = true;
                }
            }
            // Services may stop themselves during the start commands just handed over.
            busy |= dropStopped();
            // Quiet only when this round did nothing and the looper has nothing left.
            if (!busy && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
        }
    }

    /** Destroys and forgets the services that stopped themselves; true if there were any. */
    private boolean dropStopped() {
        boolean dropped = false;
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext();) {
            ServiceController<? extends Service> controller = it.next();
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                controller.destroy();
                it.remove();
                dropped = true;
            }
        }
        return dropped;
    }

    /** The live service of that class, or null. */
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls.getName());
        return controller == null ? null : cls.cast(controller.get());
    }

    private void start(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            Class<? extends Service> cls;
            try {
                // Loaded through the application's class loader, the one the sandbox runs.
                cls = Class.forName(name, true, app.getClassLoader()).asSubclass(Service.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Built and created once per class; later starts reuse it, so onCreate runs once.
            controller = Robolectric.buildService(cls, intent).create();
            services.put(name, controller);
        }
        // Each start gets a fresh, increasing start id, as the system gives.
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    /**
     * Robolectric's window never draws, and scrolling views (the drawer, pagers) move only while
     * drawn: runs a second of 50 ms frames, drawing the window's root view each time.
     */
    public static void frames(View root) {
        // createBitmap rejects a zero size, and the window may not be laid out yet.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            // 20 × 50 ms moves the looper clock on one second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(canvas);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
