/*
 * Stand-in for the device's media store (the host's MediaProvider, which Robolectric lacks): a
 * ContentProvider for the "media" authority over the image files under a folder, each subfolder
 * a bucket, kept in an in-memory SQLite table. It answers queries on
 * content://media/external/images/media[/id] and opens the files.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.Media;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

public class MediaStoreHost extends ContentProvider {
    private static final String AUTHORITY = "media";
    private final File root;
    private SQLiteDatabase db;

    private MediaStoreHost(File root) {
        this.root = root;
    }

    /** Registers the media store over the images under dir, for the app's ContentResolver. */
    public static MediaStoreHost register(File dir) {
        MediaStoreHost provider = new MediaStoreHost(dir);
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        provider.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(AUTHORITY, provider);
        return provider;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                + " mime_type TEXT, bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER,"
                + " date_modified INTEGER)");
        scan(root);
        return true;
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            String type = name.endsWith(".png") ? "image/png"
                    : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : null;
            if (file.isDirectory()) {
                scan(file);
            } else if (type != null) {
                ContentValues values = new ContentValues();
                // Its id comes from its path, so an image keeps its id when the folder is registered again.
                values.put(Media._ID, file.getAbsolutePath().hashCode() & 0xffffffffL);
                values.put(Media.DATA, file.getAbsolutePath());
                values.put(Media.DISPLAY_NAME, file.getName());
                values.put(Media.MIME_TYPE, type);
                values.put(Media.BUCKET_ID, dir.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
                values.put(Media.BUCKET_DISPLAY_NAME, dir.getName());
                values.put(Media.DATE_ADDED, file.lastModified() / 1000);
                values.put(Media.DATE_MODIFIED, file.lastModified() / 1000);
                db.insert("images", null, values);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if (uri.getPathSegments().size() > 3) {
            selection = DatabaseUtils.concatenateWhere(selection, Media._ID + "=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                    new String[]{uri.getLastPathSegment()});
        }
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{Media.DATA}, null, null, null)) {
            if (!cursor.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(cursor.getString(0)),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        // This returns null for every URI. The device's media store gives the MIME type of an
        // image URI.
        return null;
    }

    /**
     * Nothing is ever written here: insert gives null, and delete and update give 0. The device's
     * media store adds, removes and changes rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
