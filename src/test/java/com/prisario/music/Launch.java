package com.prisario.music;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.util.FileUtil;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's start (see the README):
 * {@code mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.prisario.music.Launch -Dexec.args="[music folder] [activity]"}.
 * Runs {@link Screen} in a Robolectric sandbox: the audio files of the folder go to the music
 * folder of external storage, the activity (default MainActivity) starts, its screen is drawn to
 * {@code target/screen.png} and the texts it shows are printed.
 */
public class Launch {

    private static final String FOLDER = "launch.folder";
    private static final String ACTIVITY = "launch.activity";

    public static void main(String[] args) {
        // JUnitCore passes no arguments to the test, so they travel as system properties into the
        // sandbox.
        System.setProperty(FOLDER, args.length > 0 ? args[0] : "");
        System.setProperty(ACTIVITY, args.length > 1 ? args[1] : "MainActivity");
        // Set only when the caller has not chosen.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = new JUnitCore().run(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // A run with no tests counts as a failure in the exit code below.
        if (result.getRunCount() == 0) {
            System.err.println("Launch: nothing ran");
        }
        // The widget executor's thread is not a daemon, so the JVM is ended here.
        System.exit(result.wasSuccessful() && result.getRunCount() > 0 ? 0 : 1);
    }

    /** The sandboxed start; named so that surefire does not take it for a test. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {

        @Test
        public void start() throws Exception {
            // An empty folder name copies no audio files.
            Host host = new Host(audioFiles(System.getProperty(FOLDER, "")));
            Activity activity = Robolectric.buildActivity(activityClass(System.getProperty(ACTIVITY)))
                    .setup().get();
            host.settle();

            View decor = activity.getWindow().getDecorView();
            // The window may not be laid out under Robolectric; it is then measured and laid out
            // at the display's size, as createBitmap needs a non-zero size.
            if (decor.getWidth() == 0 || decor.getHeight() == 0) {
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
            }
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target", "screen.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            printTexts(decor);
        }

        /** The audio files directly in the folder, by name; none for "". */
        private static File[] audioFiles(String folder) throws FileNotFoundException {
            if (folder.isEmpty()) {
                return new File[0];
            }
            // null when the path is no directory or cannot be read.
            File[] children = new File(folder).listFiles();
            if (children == null) {
                throw new FileNotFoundException("No music folder " + folder);
            }
            // Sorted so the files are copied in name order.
            Arrays.sort(children);
            List<File> files = new ArrayList<>();
            for (File child : children) {
                if (child.isFile() && FileUtil.isAudioFile(child.getName())) {
                    files.add(child);
                }
            }
            return files.toArray(new File[0]);
        }

        /** A full class name, or a simple name in com.prisario.music.activity. */
        private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
            // A dot marks a full class name.
            String full = name.contains(".") ? name : "com.prisario.music.activity." + name;
            return Class.forName(full, true, Screen.class.getClassLoader()).asSubclass(Activity.class);
        }

        /** One line per shown TextView: {@code id-entry-name: text}, "-" for no id. */
        private static void printTexts(View view) {
            // isShown also needs every ancestor visible.
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE && view.isShown()) {
                String id = "-";
                if (view.getId() != View.NO_ID) {
                    try {
                        // Ids with no resource entry throw and are printed in hex instead.
                        id = view.getResources().getResourceEntryName(view.getId());
                    } catch (RuntimeException e) {
                        id = "0x" + Integer.toHexString(view.getId());
                    }
                }
                // Newlines become spaces to keep one line per view.
                System.out.println(id + ": " + ((TextView) view).getText().toString().replace('\n', ' '));
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }
    }
}
