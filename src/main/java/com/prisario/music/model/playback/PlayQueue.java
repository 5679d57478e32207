/*
 * Holds the play queue: the songs of the current playlist, the index of the current song, the play
 * mode and a shuffle order. Mutators try to keep currentIndex on the same song. When the current
 * song changes they call playCurrent, which stores its id and reports it through
 * QueueListener.onSongChanged; list edits are reported through onQueueChanged. ShuffleOrder is a
 * random permutation of indexes, rebuilt whenever the list size changes, and each rebuild also
 * saves the list through FavouriteManager on the widget executor. The ready flag keeps playCurrent
 * silent while the constructor loads.
 */
package com.prisario.music.model.playback;

import android.content.Context;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.data.FavouriteManager;
import com.prisario.music.model.cover.ArtworkQuery;
import com.prisario.music.util.AppSettings;
import com.prisario.music.widget.WidgetTaskExecutor;
import com.lb.library.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 播放队列
 */
public class PlayQueue {

    private final PlayMode playMode;
    /**
     * Can be -1 after clear. getCurrentSong treats any out-of-range value as index 0 without
     * changing this field.
     */
    private int currentIndex;
    private final List<Music> songs = new ArrayList<Music>();
    private ShuffleOrder shuffleOrder = new ShuffleOrder();

    private QueueListener listener;
    private MusicSet playlist = null;

    /**
     * While false, playCurrent neither stores the song id nor calls the listener.
     */
    private boolean ready = true;

    public PlayQueue(Context context) {
        playMode = new PlayMode(context);
        int songId = AppSettings.getInstance().getCurrentSongId();
        // The first load goes through setPlaylist with a set of id -9 and the saved song id. Id -9
        // is never written back as the playlist setting, and ready is false so no song change is
        // reported.
        ready = false;
        setPlaylist(new MusicSet(-9), new Music(songId));
        ready = true;
        // The stored playlist replaces the -9 set only after the songs are loaded, so the list is
        // not reloaded for it here.
        playlist = AppSettings.getInstance().getPlaylist();
    }

    private void notifyQueueChanged() {
        if (listener != null) {
            listener.onQueueChanged();
        }
    }

    /**
     * currentIndex follows the current song through the swap. For example, with current 2,
     * swap(2,5) moves it to 5, and swap(0,2) moves it to 0. The size does not change, so the
     * shuffle order is kept and no listener is told.
     */
    public void swapSongs(int posFrom, int posTo) {
        if (posFrom == posTo || posFrom >= songs.size() || posTo >= songs.size())
            return;
        if (posFrom == currentIndex) {
            currentIndex = posTo;
        } else if (posTo == currentIndex) {
            currentIndex = posFrom;
        }
        Collections.swap(songs, posFrom, posTo);
    }

    /**
     * Only type 0 queries are applied, and only to the first song whose id matches. playCurrent
     * then re-sends the current song, even when the renamed song is another one. The queue-changed
     * notice is sent in every case.
     */
    public void updateSongTitle(ArtworkQuery query, String title) {
        if (query.type == 0) {
            for (Music song : songs) {
                if (song.getId() == query.songId) {
                    song.setTitle(title);
                    playCurrent();
                    break;
                }
            }
        }
        notifyQueueChanged();
    }

    public void setListener(QueueListener listener) {
        this.listener = listener;
    }

    public boolean isEmpty() {
        return songs.isEmpty();

    }

    /**
     * There is no range check. The listener hears about it only when the index actually changes,
     * and the method returns whether it did.
     */
    public boolean setCurrentIndex(int currentIndex) {
        boolean changed = false;
        if (this.currentIndex != currentIndex) {
            this.currentIndex = currentIndex;
            playCurrent();
            changed = true;
        }
        return changed;
    }

    /**
     * Example: with [A,B,C] and current 2, removing C leaves size 2; since 2 > 1 the index wraps
     * to 0, A is played and true is returned. Removing A instead moves current to 1, still C.
     * Removing the current song in the middle leaves the index on the song that followed it. If
     * the list ends up empty, false is returned even though the empty song was sent.
     */
    public boolean removeSong(Music song) {
        boolean changed = false;
        int index = songs.indexOf(song);
        if (index != -1) {
            songs.remove(index);
            shuffleOrder.reshuffle();
            if (index < currentIndex) {
                currentIndex--;
            } else if (index == currentIndex) {
                if (currentIndex > songs.size() - 1) {
                    currentIndex = 0;
                }
                changed = true;
                playCurrent();
            }
            if (songs.isEmpty()) {
                changed = false;
            }
            notifyQueueChanged();
        }
        return changed;
    }

    public boolean setPlaylist(MusicSet playlist, Music song) {
        // The change is judged against the song playing before the reload, not the song after it.
        boolean changed = !getCurrentSong().equals(song);
        if (this.playlist == null || !this.playlist.equals(playlist)) {
            // 切换播放列表
            this.playlist = playlist;
            // Sets with id -9 (the constructor's placeholder) are not persisted.
            if (this.playlist.getId() != -9) {
                AppSettings.getInstance().setPlaylist(this.playlist);
            }
        }
        // reload may itself call playCurrent and notify the listener before the requested song is
        // selected below.
        reload();

        currentIndex = songs.indexOf(song);
        if (currentIndex < 0)
            currentIndex = 0;
        if (changed) {
            playCurrent();
        }
        return changed;
    }

    /**
     * The current song is found again by equality after removal, so the index stays on it when it
     * survives. If it was removed, or the list is now empty, the index falls back to 0 and the new
     * current song is sent.
     */
    public boolean removeSongs(ArrayList<Music> selects) {
        boolean changed = false;
        Music curSong = getCurrentSong();

        songs.removeAll(selects);
        shuffleOrder.reshuffle();

        currentIndex = songs.indexOf(curSong);
        if (currentIndex == -1)
            currentIndex = 0;
        if (selects.contains(curSong) || songs.isEmpty()) {
            changed = true;
            playCurrent();
        }

        notifyQueueChanged();
        return changed;
    }

    /**
     * Songs already in the queue are skipped, and the return value counts only the new ones. No
     * listener is told. The shuffle order, and with it the saved list, is rebuilt only if the size
     * grew.
     */
    public int addSongs(ArrayList<Music> selectSongs) {
        int updateCount = 0;
        for (Music song : selectSongs) {
            if (!songs.contains(song)) {
                songs.add(song);
                updateCount++;
            }
        }
        shuffleOrder.reshuffle();
        return updateCount;
    }

    /**
     * Never returns null: an empty queue yields Music.empty(), and an out-of-range index yields
     * the first song.
     */
    public Music getCurrentSong() {
        Music song;

        if (songs.isEmpty()) {
            Logger.log("MusicQueue", "列表为空");
            song = Music.empty();
        } else {
            int index = (currentIndex < 0 || currentIndex >= songs.size()) ? 0 : currentIndex;
            song = songs.get(index);
        }
        return song;
    }

    /**
     * The new fields are copied into the queue's own instance, so that entry keeps its place. The
     * song is re-sent only if it is the current one.
     */
    public void updateSong(Music song) {
        int index = songs.indexOf(song);
        if (index >= 0) {
            songs.get(index).updateFrom(song);
            if (index == currentIndex) {
                playCurrent();
            }
        }
    }

    public MusicSet getPlaylist() {
        return playlist;
    }

    /**
     * Returns true when the current song was not kept, because the index then moves to 0 or to
     * where the song now sits.
     */
    public boolean retainSongs(ArrayList<Music> songList) {
        Music curSong = getCurrentSong();

        ArrayList<Music> noMatch = new ArrayList<Music>();
        for (Music song : songs) {
            if (!songList.contains(song)) {
                noMatch.add(song);
            }
        }
        songs.removeAll(noMatch);
        shuffleOrder.reshuffle();
        notifyQueueChanged();
        int index = songs.indexOf(curSong);
        if (currentIndex != index) {
            currentIndex = index < 0 ? 0 : index;
            playCurrent();
        }

        return !curSong.equals(getCurrentSong());
    }

    public ArrayList<Music> getSongs() {
        // Callers get a copy, so editing it never changes the queue.
        return new ArrayList<Music>(songs);
    }

    public void clear() {
        songs.clear();
        shuffleOrder.reshuffle();
        // With -1, getCurrentSong returns the empty song, which playCurrent then sends to the
        // listener.
        currentIndex = -1;
        playCurrent();
        notifyQueueChanged();
    }

    /**
     * 加载列表数据，配置发生变化会返回true
     */
    public boolean reload() {
        boolean changed = false;
        boolean oldEmpty = songs.isEmpty();
        Music current = getCurrentSong();

        songs.clear();
        songs.addAll(FavouriteManager.getInstance().getMusicList(playlist));
        shuffleOrder.reshuffle();

        // An empty result for any set other than id -1 named "Local" rewrites that same MusicSet
        // object to -1/"Local" and loads again. The second call cannot recurse, because the
        // condition is then false.
        if (isEmpty() && (playlist.getId() != -1 || !"Local".equals(playlist.getName()))) {
            playlist.setId(-1);
            playlist.setName("Local");
            changed = reload();
        } else if (!songs.isEmpty()) {
            int newIndex = songs.indexOf(current);
            newIndex = newIndex < 0 ? 0 : newIndex;

            // If the old current song is still present, only the index is corrected and nothing is
            // replayed. Otherwise the first song becomes current and is sent.
            if (!current.equals(songs.get(newIndex))) {
                currentIndex = newIndex;
                playCurrent();
                changed = true;
            } else if (currentIndex != newIndex) {
                currentIndex = newIndex;
            }
            notifyQueueChanged();
        }
        // Emptying a queue that had songs sends the empty song and reports a change; an already
        // empty queue reports none.
        if (isEmpty() && !oldEmpty) {
            changed = true;
            playCurrent();
            notifyQueueChanged();
        }
        return changed;

    }

    /**
     * In shuffle mode this steps back through the shuffle order. Otherwise it wraps: from index 0
     * it goes to the last song.
     */
    public void previous() {
        // mode 3 is shuffle
        if (playMode.getMode() == 3) {
            currentIndex = shuffleOrder.previousIndex();
        } else {
            currentIndex--;
            currentIndex = currentIndex < 0 ? (songs.size() - 1) : currentIndex;
        }
        playCurrent();
    }

    /**
     * Shuffle takes effect at once, because the next shuffled song is played right away.
     */
    public void enableShuffle() {
        playMode.setMode(3);
        next();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Outside shuffle this wraps: with 3 songs, index 2 goes to 0.
     */
    public void next() {
        // mode 3 is shuffle
        if (playMode.getMode() == 3) {
            currentIndex = shuffleOrder.nextIndex();
        } else {
            currentIndex++;
            currentIndex = currentIndex > songs.size() - 1 ? 0 : currentIndex;
        }
        playCurrent();
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    /**
     * Returns false only in mode 1 at the end of the list. Example: with 3 songs at index 2, the
     * index becomes 3, is put back to 2, and nothing is played. Mode 0 leaves the index as it is
     * and replays the same song. Any mode outside 0 to 3 throws.
     */
    public boolean playByMode() {

        switch (playMode.getMode()) {
            case 0:
                // repeat the current song
                break;
            case 1:
                // advance, stop at the end of the list
                currentIndex++;
                if (currentIndex > songs.size() - 1) {
                    currentIndex--;
                    return false;
                }
                break;
            case 2:
                // advance, wrap around to the first song
                currentIndex++;
                currentIndex = currentIndex > songs.size() - 1 ? 0 : currentIndex;
                break;
            case 3:
                // shuffle
                currentIndex = shuffleOrder.nextIndex();
                break;
            default:
                throw new IllegalArgumentException("No such mode");
        }
        playCurrent();
        return true;
    }

    public void playCurrent() {
        if (ready) {
            Music song = getCurrentSong();
            // Ids of 0 or below are not stored, so the saved current song is never overwritten by
            // such a song.
            if (song.getId() > 0) {
                AppSettings.getInstance().setCurrentSongId(song.getId());
            }
            if (song != null && listener != null) {
                listener.onSongChanged(song);
            }
        }
    }

    private void saveQueue() {
        // The write runs on the widget executor so the database work is off the calling thread; the
        // copy of the list is taken here, before the queue can change again.
        final ArrayList<Music> queue = getSongs();
        WidgetTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                FavouriteManager.getInstance().savePlaylist(queue);
            }
        });
    }

    public ArrayList<Integer> getShuffleIndexes() {
        return new ArrayList<Integer>(shuffleOrder.order);
    }

    /**
     * A random permutation of queue indexes. It is rebuilt, with position reset to 0, only when
     * the queue size differs from the last one seen. Same-size edits therefore keep the old order,
     * and the list is saved only on a rebuild.
     */
    class ShuffleOrder {
        private final ArrayList<Integer> order = new ArrayList<Integer>();
        private int size;
        private int position;

        public void reshuffle() {
            if (size != songs.size()) {
                size = songs.size();
                position = 0;
                order.clear();
                for (int i = 0; i < size; i++)
                    order.add(i);
                Collections.shuffle(order);
                saveQueue();
            }
        }

        /**
         * Wraps from the first slot to the last. An empty order gives index 0.
         */
        public int previousIndex() {
            position--;
            if (position == -1)
                position = size - 1;
            return order.isEmpty() ? 0 : order.get(position);
        }

        /**
         * position is advanced before it is read, so the first call after a rebuild returns
         * order[1]. Example: with order [2,0,1], calls return 0, then 1, then wrap to 2. An empty
         * order gives 0.
         */
        public int nextIndex() {
            position++;
            if (position == size)
                position = 0;
            return order.isEmpty() ? 0 : order.get(position);
        }
    }

    public interface QueueListener {

        void onQueueChanged();

        void onSongChanged(Music current);
    }

}
