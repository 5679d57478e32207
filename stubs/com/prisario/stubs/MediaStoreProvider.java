// Stand-in for Android's MediaStore provider (authority "media"), which does not run under
// Robolectric: answers the audio queries of the app from the audio files under external storage.
package com.prisario.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.prisario.music.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A MediaStore audio table made from the audio files under external storage, walked anew on
 * each call (so files the app or a test adds or deletes show at once).
 * <ul>
 * <li>{@code external/audio/media} and {@code external/audio/media/#}: rows with the columns
 * of {@link #COLUMNS}; selections: none, {@code _data=?}, {@code _id=?}.</li>
 * <li>{@code external/audio/albumart/#}: {@link #openFile} gives the album folder's first
 * {@code cover|folder.jpg|png}.</li>
 * </ul>
 * Ids are fixed per path (and album ids per folder) for the life of this provider. Tag updates
 * (title, artist, album) are kept in memory per path; delete removes the file as MediaProvider
 * does; insert is not supported (null).
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String[] COLUMNS = { "_id", "_data", "_display_name", "title", "artist",
            "album", "album_id", "duration", "_size", "date_added", "mime_type", "is_music" };

    private static final String UNKNOWN_ARTIST = "<unknown>";

    /** Extension -> MIME type of the audio files indexed (those of FileUtil.isAudioFile). */
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("wav", "audio/x-wav");
        MIME_TYPES.put("ogg", "audio/ogg");
        MIME_TYPES.put("m4a", "audio/mp4");
        MIME_TYPES.put("aac", "audio/aac");
        MIME_TYPES.put("flac", "audio/flac");
        MIME_TYPES.put("wma", "audio/x-ms-wma");
        MIME_TYPES.put("amr", "audio/amr");
        MIME_TYPES.put("ape", "audio/x-ape");
        MIME_TYPES.put("mid", "audio/midi");
    }

    private static final String[] ART_NAMES = { "cover.jpg", "cover.png", "folder.jpg", "folder.png" };

    /** Kbps by bit rate index: MPEG-1 layers I, II, III, then MPEG-2/2.5 layer I, layers II/III. */
    private static final int[][] MP3_BIT_RATES = {
            { 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 },
            { 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 },
            { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 },
            { 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 },
            { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } };

    private final Map<String, Long> ids = new HashMap<>();
    private final Map<String, Long> albumIds = new HashMap<>();
    /** Path -> title/artist/album set through update. */
    private final Map<String, ContentValues> tags = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * sortOrder is ignored: rows follow the sorted directory walk, whereas Android's MediaStore
     * sorts by the order it is given.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        String[] columns = projection == null ? COLUMNS : projection;
        for (String column : columns) {
            if (!Arrays.asList(COLUMNS).contains(column)) {
                throw new IllegalArgumentException("Unknown column " + column);
            }
        }
        List<File> files = select(uri, selection, selectionArgs);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (File file : files) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : columns) {
                row.add(valueOf(file, column));
            }
        }
        return cursor;
    }

    @Override
    public synchronized String getType(Uri uri) {
        List<String> segments = audioSegments(uri);
        if (segments.isEmpty() || !"media".equals(segments.get(0)) || segments.size() > 2) {
            return null;
        }
        if (segments.size() == 1) {
            return "vnd.android.cursor.dir/audio";
        }
        List<File> files = select(uri, null, null);
        return files.isEmpty() ? null : mimeTypeOf(files.get(0));
    }

    /**
     * Insert always gives null and adds nothing, whereas Android's MediaStore adds a row and
     * returns its uri.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (File file : select(uri, selection, selectionArgs)) {
            if (file.delete()) {
                tags.remove(file.getAbsolutePath());
                count++;
            }
        }
        return count;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        for (String key : values.keySet()) {
            if (!"title".equals(key) && !"artist".equals(key) && !"album".equals(key)) {
                throw new IllegalArgumentException("Cannot update column " + key);
            }
        }
        List<File> files = select(uri, selection, selectionArgs);
        for (File file : files) {
            String path = file.getAbsolutePath();
            ContentValues kept = tags.get(path);
            if (kept == null) {
                kept = new ContentValues();
                tags.put(path, kept);
            }
            kept.putAll(values);
        }
        return files.size();
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        List<String> segments = audioSegments(uri);
        File file = null;
        if (segments.size() == 2 && "albumart".equals(segments.get(0))) {
            file = albumArt(parseId(segments.get(1)));
        } else if (segments.size() == 2 && "media".equals(segments.get(0))) {
            List<File> files = select(uri, null, null);
            file = files.isEmpty() ? null : files.get(0);
        }
        if (file == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Duration in ms read from the file's header: a WAV's data size over its byte rate, or an
     * MP3's size after the ID3v2 tag over its first frame's bit rate; 0 when neither is found.
     */
    public static int durationOf(File file) {
        RandomAccessFile in = null;
        try {
            in = new RandomAccessFile(file, "r");
            byte[] head = read(in, 0);
            if (head.length >= 12 && "RIFF".equals(new String(head, 0, 4, StandardCharsets.US_ASCII))
                    && "WAVE".equals(new String(head, 8, 4, StandardCharsets.US_ASCII))) {
                return wavDuration(head, in.length());
            }
            if (file.getName().toLowerCase(Locale.US).endsWith(".mp3")) {
                long start = 0;
                if (head.length >= 10 && head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
                    start = 10 + ((head[6] & 0x7f) << 21 | (head[7] & 0x7f) << 14
                            | (head[8] & 0x7f) << 7 | (head[9] & 0x7f));
                    if ((head[5] & 0x10) != 0) {
                        start += 10;
                    }
                }
                return mp3Duration(read(in, start), start, in.length());
            }
            return 0;
        } catch (IOException e) {
            return 0;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing to do
                }
            }
        }
    }

    /** Up to 64 KiB of the file from offset. */
    private static byte[] read(RandomAccessFile in, long offset) throws IOException {
        byte[] bytes = new byte[(int) Math.max(0, Math.min(in.length() - offset, 64 * 1024))];
        in.seek(offset);
        in.readFully(bytes);
        return bytes;
    }

    private static int wavDuration(byte[] head, long fileLength) {
        long byteRate = 0;
        long pos = 12;
        while (pos + 8 <= head.length) {
            int at = (int) pos;
            String id = new String(head, at, 4, StandardCharsets.US_ASCII);
            long size = littleEndian(head, at + 4);
            if ("fmt ".equals(id) && at + 20 <= head.length) {
                byteRate = littleEndian(head, at + 16);
            } else if ("data".equals(id)) {
                size = Math.min(size, fileLength - pos - 8);
                return byteRate > 0 ? (int) (size * 1000 / byteRate) : 0;
            }
            pos += 8 + size + (size & 1);
        }
        return 0;
    }

    /** From the first valid frame header in bytes (read at offset start of the file). */
    private static int mp3Duration(byte[] bytes, long start, long fileLength) {
        for (int i = 0; i + 4 <= bytes.length; i++) {
            if ((bytes[i] & 0xff) != 0xff || (bytes[i + 1] & 0xe0) != 0xe0) {
                continue;
            }
            int version = (bytes[i + 1] >> 3) & 3;
            int layer = (bytes[i + 1] >> 1) & 3;
            int rateIndex = (bytes[i + 2] >> 4) & 15;
            int sampleIndex = (bytes[i + 2] >> 2) & 3;
            if (version == 1 || layer == 0 || rateIndex == 0 || rateIndex == 15 || sampleIndex == 3) {
                continue;
            }
            int table = version == 3 ? 3 - layer : (layer == 3 ? 3 : 4);
            int kbps = MP3_BIT_RATES[table][rateIndex];
            return (int) ((fileLength - start - i) * 8 / kbps);
        }
        return 0;
    }

    private static long littleEndian(byte[] b, int pos) {
        return (b[pos] & 0xffL) | (b[pos + 1] & 0xffL) << 8 | (b[pos + 2] & 0xffL) << 16
                | (b[pos + 3] & 0xffL) << 24;
    }

    /** The path segments after {@code external/audio}, empty if the uri is not below it. */
    private static List<String> audioSegments(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || !"external".equals(segments.get(0))
                || !"audio".equals(segments.get(1))) {
            return new ArrayList<>();
        }
        return segments.subList(2, segments.size());
    }

    /** The files the uri and selection name; unsupported uris or selections throw. */
    private List<File> select(Uri uri, String selection, String[] selectionArgs) {
        List<String> segments = audioSegments(uri);
        if (segments.isEmpty() || !"media".equals(segments.get(0)) || segments.size() > 2) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        long itemId = segments.size() == 2 ? parseId(segments.get(1)) : 0;
        String where = selection == null ? "" : selection.replace(" ", "");
        // Only these two exact selections are accepted and anything else throws, whereas Android's
        // MediaStore accepts any SQL WHERE clause over its columns.
        if (!where.isEmpty() && !"_data=?".equals(where) && !"_id=?".equals(where)) {
            throw new IllegalArgumentException("Unsupported selection " + selection);
        }
        if (!where.isEmpty() && (selectionArgs == null || selectionArgs.length != 1)) {
            throw new IllegalArgumentException("Selection " + selection + " needs one argument");
        }
        List<File> result = new ArrayList<>();
        for (File file : audioFiles()) {
            long id = idOf(file);
            if (segments.size() == 2 && id != itemId) {
                continue;
            }
            if ("_data=?".equals(where) && !file.getAbsolutePath().equals(selectionArgs[0])) {
                continue;
            }
            if ("_id=?".equals(where) && !String.valueOf(id).equals(selectionArgs[0])) {
                continue;
            }
            result.add(file);
        }
        return result;
    }

    private static long parseId(String segment) {
        try {
            return Long.parseLong(segment);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Every audio file under external storage, by path. */
    private List<File> audioFiles() {
        List<File> files = new ArrayList<>();
        walk(Environment.getExternalStorageDirectory(), files);
        for (File file : files) {
            idOf(file);
        }
        return files;
    }

    private static void walk(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                walk(child, out);
            } else if (FileUtil.isAudioFile(child.getName())) {
                out.add(child);
            }
        }
    }

    private static String mimeTypeOf(File file) {
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String type = MIME_TYPES.get(extension);
        return type != null ? type : "audio/" + extension;
    }

    private long idOf(File file) {
        String path = file.getAbsolutePath();
        Long id = ids.get(path);
        if (id == null) {
            // Ids follow the order paths are first seen and live only in this provider's memory,
            // whereas Android's MediaStore keeps them in its database.
            id = (long) ids.size() + 1;
            ids.put(path, id);
        }
        return id;
    }

    private long albumIdOf(File file) {
        String folder = file.getParentFile().getAbsolutePath();
        Long id = albumIds.get(folder);
        if (id == null) {
            id = (long) albumIds.size() + 1;
            albumIds.put(folder, id);
        }
        return id;
    }

    /** The first cover image in the folder of the album with this id, or null. */
    private File albumArt(long albumId) {
        for (File file : audioFiles()) {
            if (albumIdOf(file) != albumId) {
                continue;
            }
            File[] children = file.getParentFile().listFiles();
            for (String artName : ART_NAMES) {
                for (File child : children == null ? new File[0] : children) {
                    if (child.isFile() && child.getName().equalsIgnoreCase(artName)) {
                        return child;
                    }
                }
            }
            return null;
        }
        return null;
    }

    private Object valueOf(File file, String column) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        ContentValues kept = tags.get(file.getAbsolutePath());
        if (kept != null && kept.containsKey(column)) {
            return kept.get(column);
        }
        switch (column) {
        case "_id":
            return idOf(file);
        case "_data":
            return file.getAbsolutePath();
        case "_display_name":
            return name;
        case "title":
            // The title is always the file name without its extension, whereas Android's
            // MediaStore takes it from the file's title tag when there is one.
            return dot < 0 ? name : name.substring(0, dot);
        case "artist":
            // The artist is "<unknown>" unless set through update, whereas Android's MediaStore
            // reads it from the file's tags.
            return UNKNOWN_ARTIST;
        case "album":
            return file.getParentFile().getName();
        case "album_id":
            return albumIdOf(file);
        case "duration":
            return durationOf(file);
        case "_size":
            return file.length();
        case "date_added":
            return file.lastModified() / 1000;
        case "mime_type":
            return mimeTypeOf(file);
        default:
            // is_music is fixed at 1, whereas Android's MediaStore sets 0 for files it does not
            // count as music, such as ringtones or alarms.
            return 1; // is_music
        }
    }
}
