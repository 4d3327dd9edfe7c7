// Stand-in for AndroidX core's FileProvider (androidx.core.content): content:// URIs for the app's files, cache and external files (roots as in res/xml/file_paths.xml).
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileProvider extends ContentProvider {

    /**
     * The roots here are fixed, where the library reads them from the provider's XML meta-data. An
     * absent external files dir gives a null root.
     */
    private static Map<String, File> roots(Context context) {
        Map<String, File> roots = new LinkedHashMap<>();
        roots.put("files", context.getFilesDir());
        roots.put("cache", context.getCacheDir());
        roots.put("external_files", context.getExternalFilesDir(null));
        return roots;
    }

    private static boolean inside(File root, File file) throws IOException {
        String r = root.getCanonicalPath();
        String f = file.getCanonicalPath();
        return f.equals(r) || f.startsWith(r + File.separator);
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            // Takes the first matching root in this order, where the library takes the most
            // specific root that contains the file.
            for (Map.Entry<String, File> root : roots(context).entrySet()) {
                if (root.getValue() != null && inside(root.getValue(), file)) {
                    String rel = file.getCanonicalPath().substring(root.getValue().getCanonicalPath().length());
                    return new Uri.Builder().scheme("content").authority(authority)
                            .encodedPath("/" + Uri.encode(root.getKey()) + Uri.encode(rel, "/")).build();
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + file);
    }

    private File fileFor(Uri uri) throws FileNotFoundException {
        List<String> segs = uri.getPathSegments();
        File root = segs.isEmpty() ? null : roots(getContext()).get(segs.get(0));
        if (root != null) {
            File file = new File(root, String.join(File.separator, segs.subList(1, segs.size())));
            try {
                if (inside(root, file)) return file;
            } catch (IOException e) { }
        }
        // Throws FileNotFoundException for an unknown root or a path outside it, where the library
        // throws IllegalArgumentException or SecurityException.
        throw new FileNotFoundException("No file for " + uri);
    }

    @Override
    public boolean onCreate() { return true; }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            File file = fileFor(uri);
            // Ignores the projection, where the library keeps only the columns asked for.
            MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
            cursor.addRow(new Object[] { file.getName(), file.length() });
            return cursor;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        String ext = name.substring(name.lastIndexOf('.') + 1);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return mime != null ? mime : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException("No external inserts"); }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { throw new UnsupportedOperationException("No external updates"); }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) { throw new UnsupportedOperationException("No external deletes"); }
}
