package com.prisario.music.service;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.model.lrc.DeskLrcController;
import com.prisario.music.model.lrc.DeskLrcWindow;
import com.prisario.music.util.AppSettings;
import com.lb.library.ToastUtils;

import media.soufplayer.musicplayer.R;

/**
 * Shows the desktop-lyrics overlay while no app screen is started and the setting is on. It
 * counts the started screens itself, so it never stops itself while the app runs. Main thread
 * only.
 */
public class DeskLrcService extends Service implements DeskLrcController.DeskLrcCallback {

    /**
     * App screens started and not yet stopped; going from screen A to B sends B's start before
     * A's stop, so the overlay shows only at 0.
     */
    private int startedScreens;
    private DeskLrcController controller;
    private DeskLrcWindow window;

    /**
     * 1 = an app screen started, 2 = one stopped, 3 = the setting changed.
     */
    public static void sendCommand(Context context, int command) {
        context.startService(new Intent(context, DeskLrcService.class).putExtra("command", command));
    }

    /**
     * Shows or hides the window after the desktop-lyrics setting changed.
     */
    public static void update(Context context) {
        sendCommand(context, 3);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra is treated as a setting change, which only refreshes.
        int command = intent == null ? 3 : intent.getIntExtra("command", 3);
        if (command == 1) {
            startedScreens++;
        } else if (command == 2) {
            // Clamped so a stray stop cannot push the count below 0, where the overlay would never
            // show.
            startedScreens = Math.max(0, startedScreens - 1);
        } else if (AppSettings.getInstance().isDeskLrcEnabled() && !canDrawOverlays()) {
            try {
                // NEW_TASK is required to start an activity from a service context.
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                // No settings screen for it: the overlay stays hidden.
            }
        }
        refresh();
        // Not restarted after being killed; the next command starts it afresh with a count of 0.
        return START_NOT_STICKY;
    }

    private boolean canDrawOverlays() {
        // Below API 23 there is no runtime overlay permission to check.
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this);
    }

    private void refresh() {
        // An exiting app ends the overlay whatever the screen count.
        if (MyApplication.instance.isExiting) {
            hide();
            stopSelf();
        } else if (AppSettings.getInstance().isDeskLrcEnabled() && startedScreens == 0 && canDrawOverlays()) {
            show();
        } else {
            hide();
        }
    }

    private void show() {
        // The controller and window are created once and reused by later shows.
        if (controller == null) {
            controller = new DeskLrcController(this, this);
            window = new DeskLrcWindow(this, controller.getWindowHeight());
        }
        // Listed in activities while shown, so the play service's events reach the controller.
        if (!MyApplication.instance.activities.contains(controller)) {
            MyApplication.instance.activities.add(controller);
            controller.onSongChanged(MyApplication.instance.getPlayInfo());
            controller.onProgress(MyApplication.instance.getPlayer().getCurrentPosition());
            controller.onPlayingChanged(MyApplication.instance.getPlayer().isPlaying());
            controller.onPlayModeChanged();
            window.show(controller.getView());
        }
    }

    private void hide() {
        if (controller != null) {
            // No-op until the first show.
            window.hide(controller.getView());
            MyApplication.instance.activities.remove(controller);
        }
    }

    /**
     * The overlay's close button turns the setting off.
     */
    @Override
    public void onClose() {
        AppSettings.getInstance().setDeskLrcEnabled(false);
        ToastUtils.showToast(this, R.string.desk_lrc_dismiss_tip);
        // Only hides; the service keeps counting screens.
        hide();
    }

    @Override
    public void onDrag(int dy) {
        // Drag events come from the controller's view, so the controller and window exist here.
        window.updatePosition(controller.getView(), controller.getWindowHeight(), dy);
    }

    /**
     * Reached only from the controller's onFinish, when the app exits.
     */
    @Override
    public void onAppExit() {
        hide();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        hide();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
