/*
 * Loads images into ImageViews through a memory cache, a disk cache and the decoders, decoding on
 * an ExecutorManager pool and displaying on the main thread. The single instance must get init
 * before display or loadBitmap, since init sets the cache and the executor. display tags the view
 * with the request's cache key, then either shows a memory hit at once or shows a placeholder and
 * queues a BitmapLoadTask. The task decodes, fills both caches and posts a LoadResult to the
 * main-thread handler. Both the task and the handler compare the view's tag with the key, so a
 * view reused for another request is not given the old image.
 */
package com.lb.library.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.lb.library.image.decoder.BitmapDecoder;
import com.lb.library.image.cache.ImageCache;
import com.lb.library.image.cache.RequestDrawable;

public class ImageLoader {

    /**
     * Bound to the main looper, so results from worker threads touch views only on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(android.os.Message msg) {
            LoadResult result = (LoadResult) msg.obj;
            // ignore results whose view now shows another request
            if (result != null && result.request.getCacheKey().equals(result.view.getTag())) {
                if (result.bitmap == null) {
                    // A failed load shows the error resource, else the placeholder resource, or
                    // clears the view when both are 0.
                    int error = result.request.errorResId != 0 ? result.request.errorResId : result.request.resId;
                    if (error != 0) {
                        result.view.setImageResource(error);
                    } else {
                        result.view.setImageDrawable(null);
                    }
                    // The listener is told of the failure with a null bitmap.
                    if (result.request.listener != null) {
                        result.request.listener.onImageLoaded(result.view, result.bitmap);
                    }
                } else {
                    showBitmap(result.view, result.bitmap, result.request);
                }
            }
        }
    };

    private ImageCache cache;

    private Context context;

    private ExecutorManager executor;

    /**
     * When true, finished tasks still fill the caches but post nothing to the handler; init resets
     * it to false.
     */
    private boolean paused;

    private ImageLoader() {

    }

    private static ImageLoader instance;

    /**
     * Creates the shared loader lazily on first call; it has no cache or executor until init runs.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * RequestDrawable keeps the request together with the bitmap; the listener is called only
     * after the drawable is set.
     */
    private void showBitmap(ImageView imageView, Bitmap bitmap, ImageRequest request) {
        imageView.setImageDrawable(new RequestDrawable(imageView.getResources(), bitmap, request));
        if (request.listener != null) {
            request.listener.onImageLoaded(imageView, bitmap);
        }
    }

    /**
     * Synchronous lookup on the caller's thread: memory, then disk, then a decode, except that a
     * net request is never decoded here and is left to BitmapLoadTask. When nothing is found and a
     * placeholder resource is set, the placeholder bitmap is returned instead.
     */
    public Bitmap loadBitmap(ImageRequest request) {
        Bitmap bitmap = cache.getMemory(request.getCacheKey());
        if (bitmap == null) {
            bitmap = cache.getDisk(request.getCacheKey());
        }

        if (bitmap == null && !"net".equals(request.scheme)) {
            bitmap = BitmapDecoder.decodeSafely(context, request);
        }

        cache.putMemory(request.getCacheKey(), bitmap);

        if (bitmap == null && request.resId != 0) {
            // The copy, with scheme drawabld and type 0, has the key drawabld-<resId>, so it is
            // decoded by the decoder registered for 0-drawabld unless the request carries its own
            // decoder.
            ImageRequest placeholderRequest = request.copy();
            placeholderRequest.scheme = "drawabld";
            placeholderRequest.type = 0;

            // The placeholder is cached under its own key, so the real image is still looked for
            // next time.
            bitmap = cache.getMemory(placeholderRequest.getCacheKey());
            if (bitmap == null) {
                bitmap = BitmapDecoder.decodeSafely(context, placeholderRequest);
                cache.putMemory(placeholderRequest.getCacheKey(), bitmap);
            }
        }
        return bitmap;
    }

    public void init(Context context, LoaderConfig config) {
        this.context = context;
        this.cache = ImageCache.getInstance();
        this.cache.init(context, config);
        // The configured thread count sizes the pool; left at 0, the thread priority's value is
        // used: NORM_PRIORITY gives 5 threads.
        int threads = config.getThreadCount() > 0 ? config.getThreadCount() : config.getThreadPriority();
        this.executor = new ExecutorManager(threads, config.getQueueType());
        // Debug off also silences decoder stack traces and transform logging.
        BitmapDecoder.logEnabled = config.isDebug();
        paused = false;
    }
    
    public final void display(ImageView imageView, ImageRequest request) {
        // The tag is set first, so a load already running for this view sees a different key and
        // drops its result.
        imageView.setTag(request.getCacheKey());
        Bitmap bitmap = cache.getMemory(request.getCacheKey());
        if (bitmap != null) {
            showBitmap(imageView, bitmap, request);
        } else {
            int error = request.errorResId != 0 ? request.errorResId : request.resId;
            if (error != 0 && request.showPlaceholder) {
                if (request.placeholderAsBitmap) {
                    ImageRequest placeholderRequest = request.copy();
                    placeholderRequest.scheme = "drawabld";
                    placeholderRequest.type = 0;
                    placeholderRequest.resId = error;
                    // Decoded on the caller's thread and memory-cached under drawabld-<id>, so
                    // later views with the same placeholder reuse it without decoding again.
                    imageView.setImageBitmap(loadBitmap(placeholderRequest));
                } else {
                    imageView.setImageResource(error);
                }
            }
            // Queued even when a placeholder is shown; ExecutorManager replaces any still-queued
            // task for this same view.
            executor.execute(new BitmapLoadTask(request, imageView));
        }
    }

    /**
     * Carries a finished load from the worker thread to the handler; bitmap is null when decoding
     * failed.
     */
    class LoadResult {
        public ImageRequest request;
        public ImageView view;
        public Bitmap bitmap;

        public LoadResult(ImageRequest request, ImageView view, Bitmap bitmap) {
            this.request = request;
            this.view = view;
            this.bitmap = bitmap;
        }
    }

    class BitmapLoadTask implements Runnable {
        private ImageRequest request;
        private ImageView view;

        public BitmapLoadTask(ImageRequest request, ImageView view) {
            this.request = request;
            this.view = view;
        }

        private ImageLoader getLoader() {
            return ImageLoader.this;
        }

        /**
         * Two tasks are equal when they belong to the same loader and target the same view
         * instance, whatever their requests; ExecutorManager.execute relies on this to drop an
         * outdated queued load.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            BitmapLoadTask other = (BitmapLoadTask) obj;
            if (!getLoader().equals(other.getLoader()))
                return false;
            if (view == null) {
                if (other.view != null)
                    return false;
            } else if (view != other.view)
                return false;
            return true;
        }

        @Override
        public void run() {
            // If a later display has retagged the view since this task was queued, the task does
            // nothing.
            if (request.getCacheKey().equals(view.getTag())) {
                // Memory is not checked again here, since display queues a task only after a
                // memory miss.
                Bitmap bitmap = cache.getDisk(request.getCacheKey());

                if (bitmap == null) {
                    bitmap = BitmapDecoder.decodeSafely(context, request);
                    cache.putDisk(request.getCacheKey(), bitmap);
                }

                cache.putMemory(request.getCacheKey(), bitmap);

                // The caches are filled even while paused; only the delivery to the view is
                // skipped.
                if (view != null && !paused) {
                    LoadResult result = new LoadResult(request, view, bitmap);
                    handler.obtainMessage(0, result).sendToTarget();
                }
            }
        }
    }
}
