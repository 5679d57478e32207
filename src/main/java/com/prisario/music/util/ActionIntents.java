package com.prisario.music.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.music.service.MusicPlayService;

import java.util.List;
import java.util.Random;

/**
 * Small helpers around intents and the system: service state, the store page, the ringtone and
 * the explicit intents that widgets send to MusicPlayService.
 */
public class ActionIntents {

    /**
     * 62 characters: the 26 upper-case letters, the 26 lower-case letters and the 10 digits.
     */
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final Random random = new Random();

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // No cap on the count. On newer Android versions only the caller's own services are
        // reported, so this suits this app's services.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // Matches on the class name alone; the package is not compared.
            if (info.service != null && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Letters and digits, [A-Za-z0-9], of the given length.
     */
    public static String randomString(int length) {
        // A length of 0 returns an empty string. A negative length throws from the StringBuilder
        // constructor. Worked example: length 8 gives 8 characters, each drawn from the 62.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Opens the package's store page, or its web page when no store app is installed.
     */
    public static void openAppInStore(Context context, String packageName) {
        try {
            // The market scheme opens an installed store app. ActivityNotFoundException means none
            // is installed, and the web page is tried instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://market.android.com/details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Makes the song the default ringtone; true if the system now reports it as such.
     */
    public static boolean setRingtone(Context context, int musicId) {
        try {
            // This is the MediaStore content URI of the song's row in external audio.
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicId);
            // Writing the default ringtone can throw, for example without the permission to change
            // system settings. The catch then returns false.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
            // Read the value back, because the write gives no result of its own.
            return uri.equals(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * An explicit intent to MusicPlayService carrying the action.
     */
    public static Intent createActionIntent(Context context, String action) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction(action);
        return intent;
    }

    /**
     * As createActionIntent, with index in the int extra "music_action_data".
     */
    public static Intent createActionIntentWithIndex(Context context, String action, int index) {
        // The index uses MusicPlayService.EXTRA_DATA, the key the service reads with getIntExtra.
        return createActionIntent(context, action).putExtra(MusicPlayService.EXTRA_DATA, index);
    }
}
