/*
 * Base class of the decoders and their registry. A static map keyed by type and scheme picks the
 * decoder for a request. decodeSafely uses the request's own decoder when it has one, else
 * decodeByType, which decodes and then runs transform to rotate and scale to the requested size.
 * Subclasses read bounds first and then call configureOptions, which takes a sample size from
 * calculateSampleSize so that large images are subsampled while decoding.
 */
package com.lb.library.image.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.util.Log;

import com.lb.library.image.ImageRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * base class for bitmap loaders
 * 
 */
public abstract class BitmapDecoder {

    /**
     * Keys are type-scheme. With scheme file, type 0 is a plain image, 1 album art, 2 a video
     * thumbnail and 3 an app icon; assets, net and drawabld are registered only for type 0. Any
     * other pair finds no decoder.
     */
    private static final Map<String, BitmapDecoder> decoders = new HashMap<String, BitmapDecoder>();

    /**
     * Gates stack traces and transform logging; ImageLoader.init sets it from the config's debug
     * flag.
     */
    public static boolean logEnabled = true;

    static {
        decoders.put(buildKey(0, "file"), new FileDecoder());
        decoders.put(buildKey(0, "assets"), new AssetBitmapDecoder());
        decoders.put(buildKey(2, "file"), new VideoThumbDecoder());
        decoders.put(buildKey(1, "file"), new AlbumArtDecoder());
        decoders.put(buildKey(0, "net"), new NetworkDecoder());
        decoders.put(buildKey(0, "drawabld"), new ResourceDecoder());
        decoders.put(buildKey(3, "file"), new AppIconDecoder());
    }

    /**
     * Draws the bitmap into a new one of request.config, rotated about its centre and scaled
     * uniformly to fit, with the spare space split evenly on both sides. Without crop the result
     * is exactly width by height: a 200x100 image into 128x128 gets scale 0.64 and is drawn 128x64
     * at y offset 32. With crop and no rotation the input comes back untouched; with crop and
     * rotation the result keeps the source size, its sides swapped for 90 or 270. The input is
     * recycled once drawn.
     */
    public static Bitmap transform(Bitmap bitmap, ImageRequest request) {
        float offsetX;
        float offsetY;
        int resultWidth;
        int resultHeight;
        if (logEnabled) {
            Log.i("scaleAndRotateBitmap", "targetWidth:" + request.width + "targetHeight:" + request.height + "degrees:"
                    + request.rotation);
        }

        if (bitmap != null && (request.width > 0 && request.height > 0)) {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();

            if (width <= 0 || height <= 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            float scale;

            if (request.rotation % 360 != 0) {
                matrix.setRotate(request.rotation, width / 2, height / 2);
            } else {
                if (request.crop) {
                    return bitmap;
                }
            }

            if (request.crop) {
                if (request.rotation % 180 != 0) {
                    resultWidth = (int) height;
                    resultHeight = (int) width;
                } else {
                    resultWidth = (int) width;
                    resultHeight = (int) height;
                }
            } else {
                resultWidth = request.width;
                resultHeight = request.height;
            }

            Bitmap bmp = Bitmap.createBitmap(resultWidth, resultHeight, request.config);

            // Compares the aspect ratios without dividing; the side that fills first sets the
            // scale.
            if (resultHeight * width < resultWidth * height) {
                scale = (float) resultHeight / height;
                offsetX = 0.5f * (resultWidth - scale * width);
                offsetY = 0;
            } else {
                scale = (float) resultWidth / width;
                offsetX = 0;
                offsetY = 0.5f * (resultHeight - scale * height);
            }

            matrix.postScale(scale, scale);
            matrix.postTranslate((int) (offsetX + 0.5f), (int) (offsetY + 0.5f));

            Canvas canvas = new Canvas(bmp);
            canvas.drawBitmap(bitmap, matrix, new Paint(Paint.ANTI_ALIAS_FLAG));
            if (bitmap != bmp) {
                bitmap.recycle();
            }
            if (logEnabled) {
                Log.i("scaleAndRotateBitmap", "resultW:" + bmp.getWidth() + "resultH:" + bmp.getHeight());
            }
            bitmap = bmp;
        }

        return bitmap;
    }

    /**
     * Returns the decoded bitmap or null; decodeByType transforms the result afterwards.
     */
    public abstract Bitmap decode(Context context, ImageRequest request);

    /**
     * Must follow a bounds-only decode, since the sample size comes from outWidth and outHeight;
     * it also turns inJustDecodeBounds off so that the next decode reads pixels.
     */
    protected void configureOptions(BitmapFactory.Options options, ImageRequest request) {
        options.inSampleSize = calculateInSampleSize(options, request);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inDither = false;
        options.inPreferredConfig = request.config;
        options.inMutable = false;
    }

    private static String buildKey(int type, String scheme) {
        return String.format("%s-%s", type, scheme);
    }

    /**
     * Decodes with the request's own decoder if it has one, else with decodeByType.
     * OutOfMemoryError gives null in place of a crash.
     */
    public static Bitmap decodeSafely(Context context, ImageRequest request) {
        Bitmap bitmap = null;

        try {
            if (request.decoder != null) {
                // A result from the request's own decoder is returned without transform.
                bitmap = request.decoder.decode(context, request);
            } else {
                bitmap = decodeByType(context, request);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static Bitmap decodeByType(Context context, ImageRequest request) {
        Bitmap bitmap = null;

        // A pair with no registered decoder leaves bitmap null.
        BitmapDecoder decoder = decoders.get(BitmapDecoder.buildKey(request.type, request.scheme));

        if (decoder != null) {
            bitmap = decoder.decode(context, request);
        }

        if (bitmap != null) {
            bitmap = transform(bitmap, request);
        }

        return bitmap;
    }

    /**
     * Takes the larger of the rounded-up square root of the area ratio and the smaller whole ratio
     * of each side to the smaller requested side. A 4000x3000 image for 128x128 gives
     * ceil(sqrt(732.4)) = 28 against min(31, 23) = 23, so 28.
     */
    public int calculateSampleSize(BitmapFactory.Options o, int reqWidth, int reqHeight) {
        double width = o.outWidth;
        double height = o.outHeight;

        int targetSize = Math.min(reqHeight, reqWidth);
        int val = (int) Math.ceil(Math.sqrt(width * height / (reqWidth * reqHeight)));
        return Math.max(val, (int) Math.min(Math.floor(width / targetSize), Math.floor(height / targetSize)));
    }

    /**
     * A requested side of -1 means full size, a sample of 1. For 90 or 270 degrees the requested
     * sides are swapped to match the image before rotation. The 4000x3000 example's 28 rounds up
     * to 32; a raw 3 becomes 4.
     */
    public int calculateInSampleSize(BitmapFactory.Options o, ImageRequest request) {
        int inSampleSize = 1;

        int w = request.width;
        int h = request.height;

        if (w != -1 && h != -1) {
            if (request.rotation % 180 == 0) {
                inSampleSize = calculateSampleSize(o, request.width, request.height);
            } else {
                inSampleSize = calculateSampleSize(o, request.height, request.width);
            }

            // up to 8: next power of two; above: next multiple of 8
            if (inSampleSize <= 8) {
                int pow2 = 1;
                while (pow2 < inSampleSize) {
                    pow2 <<= 1;
                }
                inSampleSize = pow2;
            } else {
                inSampleSize = (inSampleSize + 7) / 8 * 8;
            }
        }

        return inSampleSize;
    }

    /**
     * Maps the EXIF orientation tag to degrees; a missing tag, flips and read errors give 0.
     */
    public int readExifRotation(String fileName) {
        try {
            ExifInterface exif = new ExifInterface(fileName);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception ex) {
            if (logEnabled) {
                ex.printStackTrace();
            }
        }
        return 0;
    }
}
