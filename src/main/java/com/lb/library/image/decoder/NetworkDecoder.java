package com.lb.library.image.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lb.library.StreamUtils;
import com.lb.library.image.ImageRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads request.uri over http(s) and decodes it in two passes like FileDecoder; any failure
 * gives null.
 */
public class NetworkDecoder extends BitmapDecoder {

    /**
     * Applies to connecting and to each read on its own, so a slow download can take longer
     * overall.
     */
    private static final int TIMEOUT_MS = 10000;

    public NetworkDecoder() {
    }

    @Override
    public Bitmap decode(Context context, ImageRequest request) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(request.uri).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200 returns null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = connection.getInputStream();
            // The whole body is kept in memory because it is decoded twice.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            byte[] data = out.toByteArray();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size and allocates no pixels, so configureOptions can
            // use it.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            configureOptions(options, request);
            // The second pass decodes pixels with the options configureOptions has just set.
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            if (logEnabled) {
                e.printStackTrace();
            }
            return null;
        } finally {
            StreamUtils.closeQuietly(in);
            // Disconnects only after the stream has been closed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
