package com.prisario.music.model.lrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.text.TextPaint;

import com.prisario.music.Host;
import com.prisario.music.entity.Music;
import com.prisario.music.util.LrcPathConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 15: lyrics on the now-playing page and finding them; the parser's and loader's rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LyricsTest {

    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
        // Static, so set at the first test's external storage: each test gets its own.
        LrcPathConfig.lrcDir = Environment.getExternalStorageDirectory() + "/lyrics/";
    }

    @Test
    public void parserReadsTagsOffsetAndWraps() {
        LrcParser parser = new LrcParser();
        parser.setCallback(() -> "\uFEFF[ti:x]\nplain\n[offset:500]\n[00:01.00][00:05.50]A\r\n[1:02.5]B\n"
                + " [00:03.123] a rather long line of words \n");
        // Each time 500 ms earlier: A 500, long 2623, A 5000, B 62000.
        assertEquals(4, parser.getLineCount());
        assertEquals(-1, parser.findLine(499));
        assertEquals("A", parser.getLine(parser.findLine(500)));
        assertEquals(1, parser.findLine(2623));
        assertEquals("A", parser.getLine(parser.findLine(61999)));
        assertEquals("B", parser.getLine(parser.findLine(62000)));
        assertEquals("", parser.getLine(-1));
        assertEquals("", parser.getLine(4));
        assertEquals("a rather long line of words", parser.getLine(1));
        TextPaint paint = new TextPaint();
        paint.setTextSize(20);
        parser.measure(paint, 0);
        assertEquals("a rather long line of words", parser.getLine(1));
        parser.measure(paint, 60);
        assertTrue(parser.getLine(1).contains("\n"));
        assertEquals("a rather long line of words", parser.getLine(1).replace("\n", ""));
    }

    @Test
    public void loaderPrefersThePickedCopyAndDropsStaleResults() throws Exception {
        Music song = new Music(5);
        song.setTitle("Song A");
        song.setPath(new File(Host.musicDir(), "Song A.mp3").getAbsolutePath());
        LrcView view = new LrcView(RuntimeEnvironment.getApplication());
        LrcLoader.loadLrc(song, view);
        host.settle();
        assertTrue(view.lrcContent.isEmpty());
        assertEquals(view.failedMsg.toString(), view.getText().toString());

        write(new File(Host.musicDir(), "Song A.lrc"), "[00:01.00]beside");
        write(new File(LrcPathConfig.lrcDir, "Song A.lrc"), "[00:01.00]picked");
        LrcLoader.loadLrc(song, view);
        host.settle();
        assertEquals("picked", view.lrcContent.getLine(0));

        song.setTitle("Other");
        LrcLoader.loadLrc(song, view);
        view.setTag("");
        host.settle();
        assertTrue(view.lrcContent.isEmpty());
        assertEquals(view.loadingText.toString(), view.getText().toString());
    }

    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
