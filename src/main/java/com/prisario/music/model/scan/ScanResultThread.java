/*
 * Runs `MusicLoader.load(context, true)` off the calling thread and posts message 4 carrying the
 * result, which is null when there is no context. Construction is private, so `launch` is the only
 * way to start it.
 */
package com.prisario.music.model.scan;

import android.content.Context;
import android.os.Handler;

import com.prisario.music.model.loader.MusicLoader;

public class ScanResultThread extends Thread {
	private Handler handler;
	private Context context;

	private ScanResultThread(Context context, Handler handler) {
		this.handler = handler;
		// Only the application context is kept, so the thread does not hold on to an Activity
		// while loading.
		this.context = context.getApplicationContext();
	}

	public static final void launch(Context context, Handler handler) {
		new ScanResultThread(context, handler).start();
	}

	public void run() {
		MusicLoader.LoadResult result = null;
		if (context != null) {
			result = MusicLoader.load(context, true);
		}
		if (handler != null) {
			// what 4: loading finished
			handler.obtainMessage(4, result).sendToTarget();
		}
		// The references are dropped once the message is sent, leaving nothing held after the run
		// ends.
		handler = null;
		context = null;
	}
}
