package stub.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's media store (the "media" authority, android.provider.MediaStore),
 * which Robolectric does not have (host side: registered by stub.Host.setUp). Rows live in SQLite;
 * the file of each row is kept under external storage at RELATIVE_PATH/DISPLAY_NAME, with that path
 * in "_data". Serves insert, openFile, update, query, delete and getType on the collections
 * content://media/&lt;volume&gt;/{images,video,audio}/media[/id] and .../file[/id], and the "scan_file"
 * call of the device's scanner (see MediaScannerShadow). As the device's scanner does, a scan fills
 * in the size, and for a video the width, height and duration read from its MP4 header. Queries of
 * .../images/thumbnails read a table of their own, which nothing fills (no thumbnails are made).
 */
public class MediaStoreProvider extends ContentProvider {
    public static final String SCAN_FILE_CALL = "scan_file";
    static final String TABLE = "files";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media_store_standin.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " _display_name TEXT, title TEXT, mime_type TEXT, media_type INTEGER DEFAULT 0,"
                        + " relative_path TEXT, bucket_id INTEGER, bucket_display_name TEXT, _size INTEGER,"
                        + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
                        + " is_pending INTEGER DEFAULT 0, width INTEGER, height INTEGER, duration INTEGER,"
                        + " resolution TEXT, artist TEXT, document_id TEXT)");
                db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, image_id INTEGER, kind INTEGER, width INTEGER, height INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** media_type of a collection URI ("images" 1, "audio" 2, "video" 3), or -1 for "file". */
    private static int collectionType(Uri uri) {
        List<String> seg = uri.getPathSegments();
        String kind = seg.size() > 1 ? seg.get(1) : "file";
        switch (kind) {
            case "images": return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            case "audio": return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            case "video": return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            default: return -1;
        }
    }

    /** Row id of an item URI (its last segment is a number), or -1 for a collection. */
    private static long itemId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? Long.parseLong(last) : -1;
    }

    private static int typeOfMime(String mime) {
        if (mime == null) return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        if (mime.startsWith("image/")) return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        if (mime.startsWith("video/")) return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        if (mime.startsWith("audio/")) return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    /** The item URI of a row, in the collection of its media type, as the device gives it. */
    static Uri itemUri(String volume, int mediaType, long id) {
        Uri base;
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            base = MediaStore.Images.Media.getContentUri(volume);
        } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            base = MediaStore.Video.Media.getContentUri(volume);
        } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) {
            base = MediaStore.Audio.Media.getContentUri(volume);
        } else {
            base = MediaStore.Files.getContentUri(volume);
        }
        return ContentUris.withAppendedId(base, id);
    }

    /** The caller's selection narrowed to the URI's collection and row, values as parameters. */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        StringBuilder sb = new StringBuilder("1");
        int type = collectionType(uri);
        if (type >= 0) {
            sb.append(" AND media_type = ?");
            args.add(String.valueOf(type));
        }
        long id = itemId(uri);
        if (id >= 0) {
            sb.append(" AND _id = ?");
            args.add(String.valueOf(id));
        }
        if (selection != null && !selection.trim().isEmpty()) {
            sb.append(" AND (").append(selection).append(")");
            if (selectionArgs != null) {
                for (String a : selectionArgs) args.add(a);
            }
        }
        return sb.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().contains("thumbnails")) {
            return helper.getReadableDatabase().query("thumbnails", projection, selection, selectionArgs, null, null, sortOrder);
        }
        List<String> args = new ArrayList<>();
        String w = where(uri, selection, selectionArgs, args);
        return helper.getReadableDatabase().query(TABLE, projection, w, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        long id = itemId(uri);
        if (id < 0) {
            int type = collectionType(uri);
            return "vnd.android.cursor.dir/" + (type == 1 ? "image" : type == 3 ? "video" : type == 2 ? "audio" : "file");
        }
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"mime_type"}, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * A new row. Given RELATIVE_PATH (and DISPLAY_NAME), its file is created at that place, under
     * another name "name (n).ext" when one is there already; given "_data" (the older form), the
     * row records that path and the caller writes the file.
     */
    @Override
    public Uri insert(Uri uri, ContentValues given) {
        ContentValues values = new ContentValues(given);
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String data = values.getAsString(MediaStore.MediaColumns.DATA);
        String mime = values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        int type = collectionType(uri);
        if (type < 0) {
            type = typeOfMime(mime != null ? mime : URLConnection.guessContentTypeFromName(String.valueOf(data)));
        }
        File file;
        if (data != null) {
            file = new File(data);
        } else {
            String rel = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            if (rel == null) {
                rel = type == 1 ? Environment.DIRECTORY_PICTURES : type == 3 ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_DOWNLOADS;
            }
            String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            File dir = new File(root, rel);
            file = new File(dir, name);
            int dot = name.lastIndexOf('.');
            String base = dot > 0 ? name.substring(0, dot) : name;
            String ext = dot > 0 ? name.substring(dot) : "";
            for (int n = 1; file.exists(); n++) {
                file = new File(dir, base + " (" + n + ")" + ext);
            }
            dir.mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                return null;
            }
        }
        File parent = file.getParentFile();
        String rel = parent.getAbsolutePath().startsWith(root)
                ? parent.getAbsolutePath().substring(root.length()).replaceFirst("^/", "") + "/" : null;
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, rel);
        values.put(MediaStore.MediaColumns.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, type);
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, parent.getName());
        values.put(MediaStore.MediaColumns.BUCKET_ID, parent.getAbsolutePath().toLowerCase().hashCode());
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) return null;
        scan(id);
        return itemUri(uri.getPathSegments().get(0), type, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String data = null;
        List<String> args = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"_data"},
                where(uri, null, null, args), args.toArray(new String[0]), null, null, null)) {
            if (c.moveToFirst()) data = c.getString(0);
        }
        if (itemId(uri) < 0 || data == null) throw new FileNotFoundException("No item at " + uri);
        File file = new File(data);
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** Changes the rows' columns, then scans their files again (the device does so on IS_PENDING = 0). */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<Long> ids = ids(uri, selection, selectionArgs);
        for (long id : ids) {
            if (values != null && values.size() > 0) {
                helper.getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
            }
            scan(id);
        }
        return ids.size();
    }

    /** Deletes the rows and their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<Long> ids = ids(uri, selection, selectionArgs);
        for (long id : ids) {
            String data = column(id, "_data");
            if (data != null) new File(data).delete();
            helper.getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
        }
        return ids.size();
    }

    /**
     * The scanner's call: "scan_file" with the file's path as arg. Finds or adds the row of that
     * path, scans it, and answers the row's URI under Intent.EXTRA_STREAM (null when no file is there,
     * whose row, if any, is then removed).
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!SCAN_FILE_CALL.equals(method)) return null;
        Bundle out = new Bundle();
        File file = new File(arg);
        Long id = null;
        int type = 0;
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"_id", "media_type"}, "_data = ?",
                new String[]{file.getAbsolutePath()}, null, null, null)) {
            if (c.moveToFirst()) {
                id = c.getLong(0);
                type = c.getInt(1);
            }
        }
        if (!file.exists()) {
            if (id != null) helper.getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
            out.putParcelable(android.content.Intent.EXTRA_STREAM, null);
            return out;
        }
        Uri uri;
        if (id == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            String mime = extras != null && extras.getString(MediaStore.MediaColumns.MIME_TYPE) != null
                    ? extras.getString(MediaStore.MediaColumns.MIME_TYPE) : URLConnection.guessContentTypeFromName(file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            uri = insert(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), values);
        } else {
            scan(id);
            uri = itemUri(MediaStore.VOLUME_EXTERNAL, type, id);
        }
        out.putParcelable(android.content.Intent.EXTRA_STREAM, uri);
        return out;
    }

    private List<Long> ids(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"_id"},
                where(uri, selection, selectionArgs, args), args.toArray(new String[0]), null, null, null)) {
            while (c.moveToNext()) ids.add(c.getLong(0));
        }
        return ids;
    }

    private String column(long id, String column) {
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{column}, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** What the device's scanner reads from a file: its size and date, and a video's MP4 header. */
    private void scan(long id) {
        String data = column(id, "_data");
        if (data == null) return;
        File file = new File(data);
        if (!file.exists()) return;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        if (String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO).equals(column(id, "media_type"))) {
            long[] header = Mp4Header.read(file);
            if (header != null) {
                values.put(MediaStore.MediaColumns.WIDTH, header[0]);
                values.put(MediaStore.MediaColumns.HEIGHT, header[1]);
                values.put(MediaStore.MediaColumns.DURATION, header[2]);
                values.put(MediaStore.MediaColumns.RESOLUTION, header[0] + "\u00d7" + header[1]);
            }
        }
        helper.getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /** Reads width and height (of the video track's tkhd) and the duration in ms (mvhd) of an MP4 file. */
    static final class Mp4Header {
        private final RandomAccessFile in;
        private long width = -1, height = -1, duration = -1;
        private boolean video;

        private Mp4Header(RandomAccessFile in) {
            this.in = in;
        }

        /** {width, height, durationMs}, or null when the file has no readable MP4 header. */
        static long[] read(File file) {
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                Mp4Header h = new Mp4Header(in);
                h.boxes(0, in.length());
                return h.width > 0 && h.height > 0 && h.duration >= 0 ? new long[]{h.width, h.height, h.duration} : null;
            } catch (IOException e) {
                return null;
            }
        }

        /** Walks the boxes in [start, end): into moov, trak and mdia; reads mvhd, tkhd and hdlr. */
        private void boxes(long start, long end) throws IOException {
            long pos = start;
            long trackWidth = 0, trackHeight = 0;
            boolean vide = false;
            while (pos + 8 <= end) {
                in.seek(pos);
                long size = in.readInt() & 0xffffffffL;
                String kind = fourCc();
                long header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = end - pos;
                }
                if (size < header) return;
                long body = pos + header;
                switch (kind) {
                    case "moov":
                    case "mdia":
                        boxes(body, pos + size);
                        break;
                    case "trak":
                        Mp4Header track = new Mp4Header(in);
                        track.boxes(body, pos + size);
                        if (track.video && width < 0) {
                            width = track.width;
                            height = track.height;
                        }
                        break;
                    case "mvhd": {
                        int version = in.readUnsignedByte();
                        in.skipBytes(3 + (version == 1 ? 16 : 8));
                        long timescale = in.readInt() & 0xffffffffL;
                        long units = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                        if (timescale > 0) duration = units * 1000 / timescale;
                        break;
                    }
                    case "tkhd": {
                        int version = in.readUnsignedByte();
                        in.skipBytes(3 + (version == 1 ? 32 : 20) + 52);
                        trackWidth = (in.readInt() & 0xffffffffL) >> 16;
                        trackHeight = (in.readInt() & 0xffffffffL) >> 16;
                        break;
                    }
                    case "hdlr":
                        in.skipBytes(8);
                        vide = "vide".equals(fourCc());
                        break;
                    default:
                        break;
                }
                pos += size;
            }
            // inside a trak: its tkhd gives the size, its mdia/hdlr says whether it is the video
            if (trackWidth > 0) {
                width = trackWidth;
                height = trackHeight;
            }
            video |= vide;
        }

        private String fourCc() throws IOException {
            byte[] b = new byte[4];
            in.readFully(b);
            return new String(b, "ISO-8859-1");
        }
    }
}
