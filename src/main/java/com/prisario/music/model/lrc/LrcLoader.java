package com.prisario.music.model.lrc;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prisario.music.entity.Music;
import com.prisario.music.util.LrcPathConfig;
import com.prisario.music.widget.WidgetTaskExecutor;
import com.lb.library.FileUtils;
import com.lb.library.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Finds the lyric file of a song off the main thread and hands its text to an {@link LrcView}.
 */
public class LrcLoader {
	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	/**
	 * Loads the lyrics of {@code music} and hands them to {@link LrcView#setLrc} on the main
	 * thread. The view's tag holds the song id while loading; a result whose tag changed meanwhile
	 * (a newer load, or a cleared page) is dropped. Called on the main thread.
	 */
	public static void loadLrc(final Music music, final LrcView view) {
		// An empty tag makes any load still pending for this view drop its result.
		if (music == null || music.getId() <= 0) {
			view.setTag("");
			view.setLrc(null);
			return;
		}
		final String key = String.valueOf(music.getId());
		// The tag is set before the work is queued, so a later load or clear can supersede it.
		view.setTag(key);
		view.resetToLoading();
		WidgetTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// File reads happen here, on the executor thread.
				final LrcLoadCallback callback = find(music);
				MAIN_HANDLER.post(new Runnable() {
					@Override
					public void run() {
						// Delivered only if no newer load or clear has changed the tag since.
						if (key.equals(view.getTag())) {
							view.setLrc(callback);
						}
					}
				});
			}
		});
	}

	/**
	 * The first readable, non-empty lyric: the copy picked for the title in the lyric folder, the
	 * one named after the audio file there, then the one beside the audio file; null if none.
	 */
	private static LrcLoadCallback find(Music music) {
		String path = music.getPath();
		File[] candidates = new File[] {
				TextUtils.isEmpty(music.getTitle()) ? null : LrcPathConfig.titleLrcFile(music.getTitle()),
				path == null ? null : new File(LrcPathConfig.lrcDir + FileUtils.getBaseName(path) + ".lrc"),
				path == null ? null : new File(new File(path).getParent(), FileUtils.getBaseName(path) + ".lrc") };
		for (File file : candidates) {
			// An empty file counts as missing, so the next candidate is tried.
			final String text = file == null ? null : read(file);
			if (!TextUtils.isEmpty(text)) {
				return new LrcLoadCallback() {
					@Override
					public String getLrcText() {
						return text;
					}
				};
			}
		}
		return null;
	}

	/**
	 * The file's text as UTF-8, or null when it cannot be read.
	 */
	private static String read(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			StreamUtils.copyStream(in, out, null, null);
			// Malformed bytes become replacement characters rather than failing the read.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			StreamUtils.closeQuietly(in);
		}
	}

	/**
	 * Source of loaded lyrics, given to {@link LrcParser#setCallback}.
	 */
	public interface LrcLoadCallback {
		/**
		 * The whole text of the found lyric file.
		 */
		String getLrcText();
	}
}
