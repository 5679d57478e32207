package com.prisario.music.model.lrc;

import android.text.TextPaint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Timed lyric lines of one song for {@link LrcView}, parsed from the text of a .lrc file. Used on
 * the main thread only.
 */
public class LrcParser {
	/**
	 * One time tag right after the previous one (or at the start of the line): minutes, seconds
	 * and an optional fraction of 1 to 3 digits (tenths, hundredths or ms).
	 */
	private static final Pattern TIME_TAG = Pattern.compile("\\G\\s*\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");
	/**
	 * "[offset:n]": every time is moved n ms earlier.
	 */
	private static final Pattern OFFSET_TAG = Pattern.compile("^\\s*\\[offset:\\s*([+-]?\\d+)\\s*\\]");

	/**
	 * Whether the lines have been wrapped to the view width by {@link #measure}.
	 */
	public boolean measured;

	private final ArrayList<Entry> entries = new ArrayList<Entry>();

	public LrcParser() {
	}

	/**
	 * Takes the lyrics from the callback; null leaves the parser empty.
	 */
	public void setCallback(LrcLoader.LrcLoadCallback callback) {
		entries.clear();
		// Reset so the new lines are wrapped before getLine returns wrapped text.
		measured = false;
		if (callback != null) {
			parse(callback.getLrcText());
		}
	}

	private void parse(String text) {
		// A leading BOM would stop the start-anchored time tags from matching on the first line.
		if (text.startsWith("\uFEFF")) {
			text = text.substring(1);
		}
		long offset = 0;
		for (String line : text.split("\r?\n")) {
			Matcher offsetMatcher = OFFSET_TAG.matcher(line);
			if (offsetMatcher.find()) {
				// The last offset tag wins, and it applies to every line, including lines before
				// it, since it is applied after parsing.
				offset = Long.parseLong(offsetMatcher.group(1));
				continue;
			}
			ArrayList<Long> times = new ArrayList<Long>();
			int textStart = 0;
			Matcher matcher = TIME_TAG.matcher(line);
			// \G counts only tags that follow one another from the line start: "[00:01][00:05]hi"
			// gives two entries, both "hi".
			while (matcher.find()) {
				String fraction = matcher.group(3);
				long ms = 0;
				if (fraction != null) {
					// "5" is 500 ms, "50" is 500 ms, "500" is 500 ms.
					ms = Long.parseLong(fraction) * (fraction.length() == 1 ? 100 : fraction.length() == 2 ? 10 : 1);
				}
				// For example, [01:02.5] gives (1*60+2)*1000+500 = 62500 ms.
				times.add((Long.parseLong(matcher.group(1)) * 60 + Long.parseLong(matcher.group(2))) * 1000 + ms);
				textStart = matcher.end();
			}
			// A line without time tags adds nothing, so metadata lines like [ar:...] are dropped.
			String lineText = line.substring(textStart).trim();
			for (Long time : times) {
				entries.add(new Entry(time, lineText));
			}
		}
		for (Entry entry : entries) {
			// Clamped at 0; a negative offset moves the lines later.
			entry.time = Math.max(0, entry.time - offset);
		}
		// Collections.sort is stable, so lines of equal time keep the file's order.
		Collections.sort(entries, new Comparator<Entry>() {
			@Override
			public int compare(Entry a, Entry b) {
				// Compared rather than subtracted, so large times cannot overflow an int result.
				return a.time < b.time ? -1 : a.time == b.time ? 0 : 1;
			}
		});
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}

	/**
	 * Wraps each line to {@code width} with {@code paint}, pieces joined by "\n"; a width of 0 or
	 * less does nothing, so the next draw retries.
	 */
	public void measure(TextPaint paint, int width) {
		if (width <= 0) {
			return;
		}
		for (Entry entry : entries) {
			StringBuilder sb = new StringBuilder();
			int start = 0;
			while (start < entry.text.length()) {
				// At least one character each time, so a glyph wider than the width still advances
				// the loop.
				int count = Math.max(1, paint.breakText(entry.text, start, entry.text.length(), true, width, null));
				if (start > 0) {
					sb.append('\n');
				}
				sb.append(entry.text, start, start + count);
				start += count;
			}
			entry.wrapped = sb.toString();
		}
		measured = true;
	}

	/**
	 * Index of the last line whose time is at or before {@code time} (ms), or -1.
	 */
	public int findLine(long time) {
		int index = -1;
		// Relies on the sort; the scan stops at the first later line.
		for (int i = 0; i < entries.size() && entries.get(i).time <= time; i++) {
			index = i;
		}
		return index;
	}

	/**
	 * The line at {@code index}, wrapped once measured; "" outside the lines (including -1).
	 */
	public String getLine(int index) {
		if (index < 0 || index >= entries.size()) {
			return "";
		}
		Entry entry = entries.get(index);
		return measured ? entry.wrapped : entry.text;
	}

	public int getLineCount() {
		return entries.size();
	}

	private static final class Entry {
		long time;
		final String text;
		String wrapped;

		Entry(long time, String text) {
			this.time = time;
			this.text = text;
		}
	}
}
