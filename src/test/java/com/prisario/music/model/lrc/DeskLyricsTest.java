/*
 * Robolectric tests of the lyrics overlay drawn over other apps. The first test switches it on
 * from MainActivity's menu and checks that it appears only while the activity is stopped and that
 * its buttons act. The second drives DeskLrcService with numbered commands and checks the setting,
 * the overlay permission and the exiting flag. Both tests find the overlay through overlay(),
 * which searches the windows held by Robolectric's window manager shadow. The second test sends
 * each command through send(), so host must be set before send() is called.
 */
package com.prisario.music.model.lrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.prisario.music.Host;
import com.prisario.music.Wav;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.service.DeskLrcService;
import com.prisario.music.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;

import media.soufplayer.musicplayer.R;

/** Desktop lyrics over other apps; the service's rules for showing them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeskLyricsTest {

    /**
     * Robolectric's application: it supplies the window manager, receives the service commands and
     * records the activities started from it, which the permission check reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set at the start of each test; send calls host.settle() through it, so a Host must exist
     * first.
     */
    private Host host;

    /** The overlay's root, or null when none is shown. */
    private View overlay() {
        // Only windows added through the window manager are seen, so the overlay counts once the
        // service has added its window; the first view holding desk_lrc_view wins.
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view.findViewById(R.id.desk_lrc_view) != null) {
                return view;
            }
        }
        return null;
    }

    private void send(int command) {
        // Each command is followed by host.settle(), so the asserts after send see the overlay as
        // that command left it.
        DeskLrcService.sendCommand(app, command);
        host.settle();
    }

    @Test
    public void switchedOnTheyShowInTheBackgroundAndAct() throws Exception {
        host = new Host(Wav.write("Song A.wav", 88200));
        LyricsTest.write(new File(Host.musicDir(), "Song A.lrc"), "[00:00.00]first");
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        host.settle();
        ((RecyclerView) main.get().findViewById(R.id.recyclerview)).getChildAt(0).performClick();
        host.settle();
        // Desk lyrics are switched on here, yet no overlay shows while MainActivity stays in the
        // foreground.
        main.get().findViewById(R.id.menu_desk_lrc_image).performClick();
        host.settle();
        assertNull(overlay());

        // Pausing and stopping the activity, as when the user leaves the app, is what makes the
        // overlay appear.
        main.pause().stop();
        host.settle();
        View overlay = overlay();
        assertNotNull(overlay);
        assertEquals("first", ((LrcView) overlay.findViewById(R.id.desk_lrc_view)).lrcContent.getLine(0));
        assertTrue(overlay.findViewById(R.id.desk_lrc_Play).isSelected());
        // The play button is selected while the song started from the list plays; one click clears
        // it.
        overlay.findViewById(R.id.desk_lrc_Play).performClick();
        host.settle();
        assertFalse(overlay.findViewById(R.id.desk_lrc_Play).isSelected());

        main.restart(); // onRestart, then onStart, as after a real stop
        host.settle();
        assertNull(overlay());
        main.stop();
        host.settle();
        // No settle follows this click: the test expects the setting to be off and the overlay
        // gone at once.
        overlay().findViewById(R.id.desk_lrc_cancel).performClick();
        assertFalse(AppSettings.getInstance().isDeskLrcEnabled());
        assertNull(overlay());
    }

    @Test
    public void serviceShowsOnlyWhenNoScreenIsStartedAndItIsAllowed() throws Exception {
        host = new Host();
        ShadowSettings.setCanDrawOverlays(true);
        AppSettings.getInstance().setDeskLrcEnabled(true);
        // The test uses 1 as a screen start and 2 as a stop: the count goes 1, 2, back to 1, so
        // nothing shows; the second 2 reaches 0 and the overlay appears.
        send(1);
        send(1);
        send(2);
        assertNull(overlay());
        send(2);
        assertNotNull(overlay());
        // Stops below 0 are floored: one start hides it again.
        send(2);
        send(1);
        assertNull(overlay());
        // Back at 0, but with the setting off, command 3 shows nothing, so the setting is checked
        // as well as the count.
        send(2);
        AppSettings.getInstance().setDeskLrcEnabled(false);
        send(3);
        assertNull(overlay());

        AppSettings.getInstance().setDeskLrcEnabled(true);
        ShadowSettings.setCanDrawOverlays(false);
        // Without the permission nothing is shown and the system overlay permission screen is
        // started; once it is granted, the same command shows the overlay.
        send(3);
        assertNull(overlay());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        send(3);
        assertNotNull(overlay());

        // With the application marked as exiting, command 3 removes the overlay and the host no
        // longer has the service.
        MyApplication.instance.isExiting = true;
        send(3);
        assertNull(overlay());
        assertNull(host.service(DeskLrcService.class));
    }
}
