/*
 * Robolectric tests of lyrics: the now-playing page following playback and switching to full
 * screen, picking a lyric file through the search dialog or the file browser, LrcParser's reading
 * of tags, offset and wrapping, and LrcLoader's choice of file and dropping of stale results.
 * openNowPlaying drives MainActivity to play the song and builds the now-playing screen from the
 * intent it starts; toggleFullScreen, openSearch and indexOf build on that page. The static write
 * helper is shared with DeskLyricsTest.
 */
package com.prisario.music.model.lrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.music.Host;
import com.prisario.music.Wav;
import com.prisario.music.activity.ActivityLrcBrowse;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.activity.base.UiCallback;
import com.prisario.music.dialog.LrcSearchDialog;
import com.prisario.music.entity.Music;
import com.prisario.music.util.AppSettings;
import com.prisario.music.util.LrcPathConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import media.soufplayer.musicplayer.R;

/** Lyrics on the now-playing page and finding them; the parser's and loader's rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LyricsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each test that starts the app; the helpers call host.settle() through it. The parser
     * test never sets it.
     */
    private Host host;

    /** Starts the app, plays its only song from the list and opens the now-playing screen. */
    private MusicPlayActivity openNowPlaying() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.settle();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        list.getChildAt(0).performClick();
        host.settle();
        main.findViewById(R.id.main_album_layout).performClick();
        // Robolectric only records the activity started by the album tap, so the now-playing
        // screen is built from that recorded intent.
        MusicPlayActivity play = Robolectric.buildActivity(MusicPlayActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        host.settle();
        return play;
    }

    /** Taps the lyrics (one song, so one page) and returns the rebuilt page's view. */
    private LrcView toggleFullScreen(MusicPlayActivity play) {
        play.findViewById(R.id.music_play_lrc).performClick();
        host.settle();
        // The tap rebuilds the page, so the view is looked up again after Host.frames has run on
        // the decor view; an LrcView held from before is no longer the shown one.
        Host.frames(play.getWindow().getDecorView());
        return play.findViewById(R.id.music_play_lrc);
    }

    @Test
    public void pageFollowsPlaybackAndTogglesFullScreen() throws Exception {
        host = new Host(Wav.write("Song A.wav", 88200));
        // Three timed lines, at 1 s, 12 s and 20 s.
        write(new File(Host.musicDir(), "Song A.lrc"), "[00:01.00]one\n[00:12.00]twelve\n[00:20.00]twenty");
        MusicPlayActivity play = openNowPlaying();
        LrcView lrc = play.findViewById(R.id.music_play_lrc);
        assertEquals(3, lrc.lrcContent.getLineCount());
        // The activities list is copied first, so a callback that changes it does not break the
        // loop.
        for (UiCallback callback : new ArrayList<UiCallback>(MyApplication.instance.activities)) {
            // 12500 ms lies between 12.00 and 20.00, so the current line is "twelve".
            callback.onProgress(12500);
        }
        assertEquals("twelve", lrc.lrcContent.getLine(lrc.currentLine));

        // The search button shows only in full screen; after the toggle the rebuilt page loads the
        // same three lines.
        assertEquals(View.GONE, play.findViewById(R.id.play_lrc_search).getVisibility());
        lrc = toggleFullScreen(play);
        assertTrue(AppSettings.getInstance().isLrcFullScreen());
        assertEquals(View.VISIBLE, play.findViewById(R.id.play_lrc_search).getVisibility());
        assertEquals(3, lrc.lrcContent.getLineCount());
    }

    @Test
    public void searchOrBrowsePicksALyricFile() throws Exception {
        host = new Host(Wav.write("Song A.wav", 88200));
        // The file is named apart from the song and lies in Download, so the page starts empty.
        File live = new File(Environment.getExternalStorageDirectory(), "Download/Song A live.lrc");
        write(live, "[00:01.00]live");
        MusicPlayActivity play = openNowPlaying();
        LrcView lrc = toggleFullScreen(play);
        assertTrue(lrc.lrcContent.isEmpty());

        ListView rows = openSearch(play).getDialog().findViewById(R.id.lrc_search_list);
        assertEquals("Song A live.lrc", ((TextView) rows.getAdapter().getView(0, null, rows)
                .findViewById(R.id.lrc_browser_item_title)).getText().toString());
        // Picking the row copies the file into lrcDir under the song's title and starts a service
        // with the change action; peek leaves that start queued.
        shadowOf(rows).performItemClick(0);
        File target = new File(LrcPathConfig.lrcDir + "Song A.lrc");
        assertTrue(target.exists());
        assertEquals("opraton_action_change_lrc", shadowOf(app).peekNextStartedService().getAction());
        host.settle();
        assertEquals("live", lrc.lrcContent.getLine(0));

        // The copy is deleted so that its presence after browsing proves the browser made it
        // again.
        target.delete();
        openSearch(play).getDialog().findViewById(R.id.lrc_search_browse).performClick();
        Intent intent = shadowOf(play).getNextStartedActivity();
        // The browse button starts the file browser with the song as the Serializable "music"
        // extra.
        assertEquals("Song A", ((Music) intent.getSerializableExtra("music")).getTitle());
        ActivityLrcBrowse browse = Robolectric.buildActivity(ActivityLrcBrowse.class, intent).setup().get();
        ListView files = browse.findViewById(R.id.lrc_browser_list);
        // Rows are File items, as indexOf casts them; row 0 is opened first, and its listing must
        // contain Download, which in turn holds the file.
        shadowOf(files).performItemClick(0);
        shadowOf(files).performItemClick(indexOf(files, "Download"));
        shadowOf(files).performItemClick(indexOf(files, "Song A live.lrc"));
        assertTrue(target.exists());
        // Choosing the file writes the same target and closes the browser.
        assertTrue(browse.isFinishing());
        // The browser's own start (DeskLrcService) was recorded first.
        shadowOf(app).getNextStartedService();
        assertEquals("opraton_action_change_lrc", shadowOf(app).getNextStartedService().getAction());
    }

    private LrcSearchDialog openSearch(MusicPlayActivity play) {
        play.findViewById(R.id.play_lrc_search).performClick();
        host.settle();
        // The dialog is found among the support fragments; if none is there, the test fails with
        // an AssertionError.
        for (Fragment fragment : play.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LrcSearchDialog) {
                return (LrcSearchDialog) fragment;
            }
        }
        throw new AssertionError("no search dialog");
    }

    private static int indexOf(ListView list, String name) {
        // A linear search of the adapter by file name; a missing name fails the test and names it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no " + name);
    }

    @Test
    public void parserReadsTagsOffsetAndWraps() {
        LrcParser parser = new LrcParser();
        // The BOM, [ti:x], the untimed line and [offset:500] make no lines, while the line with
        // two stamps makes two, hence 4; 1:02.5 reads as 62500 ms and .123 as 123 ms.
        parser.setCallback(() -> "\uFEFF[ti:x]\nplain\n[offset:500]\n[00:01.00][00:05.50]A\r\n[1:02.5]B\n"
                + " [00:03.123] a rather long line of words \n");
        // Each time 500 ms earlier: A 500, long 2623, A 5000, B 62000.
        assertEquals(4, parser.getLineCount());
        // findLine gives the last line timed at or before the position, or -1 before the first
        // line: 499 is before 500.
        assertEquals(-1, parser.findLine(499));
        assertEquals("A", parser.getLine(parser.findLine(500)));
        assertEquals(1, parser.findLine(2623));
        // 61999 still falls in the second A (5000), as B starts only at 62000.
        assertEquals("A", parser.getLine(parser.findLine(61999)));
        assertEquals("B", parser.getLine(parser.findLine(62000)));
        // Indices outside 0..3 give an empty string instead of throwing.
        assertEquals("", parser.getLine(-1));
        assertEquals("", parser.getLine(4));
        // The spaces around the text are trimmed.
        assertEquals("a rather long line of words", parser.getLine(1));
        TextPaint paint = new TextPaint();
        paint.setTextSize(20);
        // A width of 0 leaves the lines unwrapped.
        parser.measure(paint, 0);
        assertEquals("a rather long line of words", parser.getLine(1));
        // At width 60 with size-20 text, the line wraps; removing the breaks gives back the exact
        // text, so breaks are inserted and no character is lost.
        parser.measure(paint, 60);
        assertTrue(parser.getLine(1).contains("\n"));
        assertEquals("a rather long line of words", parser.getLine(1).replace("\n", ""));
    }

    @Test
    public void loaderPrefersThePickedCopyAndDropsStaleResults() throws Exception {
        host = new Host();
        // The song's file is never written; the loader gets only its title and path.
        Music song = new Music(5);
        song.setTitle("Song A");
        song.setPath(new File(Host.musicDir(), "Song A.mp3").getAbsolutePath());
        LrcView view = new LrcView(RuntimeEnvironment.getApplication());
        LrcLoader.loadLrc(song, view);
        host.settle();
        // With no lyric file found, the view stays empty and shows its failure message.
        assertTrue(view.lrcContent.isEmpty());
        assertEquals(view.failedMsg.toString(), view.getText().toString());

        write(new File(Host.musicDir(), "Song A.lrc"), "[00:01.00]beside");
        // A copy exists beside the song and another in lrcDir; the loader shows the lrcDir one.
        write(new File(LrcPathConfig.lrcDir, "Song A.lrc"), "[00:01.00]picked");
        LrcLoader.loadLrc(song, view);
        host.settle();
        assertEquals("picked", view.lrcContent.getLine(0));

        song.setTitle("Other");
        LrcLoader.loadLrc(song, view);
        // The tag changes before the load settles; the view then still shows its loading text, not
        // the failure message, so the load for Other was not applied.
        view.setTag("");
        host.settle();
        assertTrue(view.lrcContent.isEmpty());
        assertEquals(view.loadingText.toString(), view.getText().toString());
    }

    static void write(File file, String text) throws Exception {
        // Parent folders are made first; Files.write creates the file or replaces its content.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
