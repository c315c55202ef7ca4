package mark.via.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

public final class FileUtils {
    /**
     * The result keeps the dot and uses only the last one: "a.tar.gz" gives ".gz", "README" gives
     * "", and ".bashrc" gives the whole name.
     */
    public static String getFileExtension(File file) {
        String fileName = file.getName();
        if ((fileName.lastIndexOf(".")) != -1) {
            return fileName.substring(fileName.lastIndexOf("."));
        } else {
            return "";
        }
    }

    /**
     * Content Uris are queried for the DATA column, and file Uris return their path. Any other
     * scheme, a query with no rows, or an exception gives null.
     */
    public static String resolveUriPath(Context context,Uri uri){
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                assert cursor != null;
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(columnIndex);
                }
            } catch (Exception e) {
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }


    /**
     * Any exception thrown by exists(), such as a security exception, is reported as false.
     */
    public static boolean fileExists(File file) {
        boolean exists = false;
        try {
            if (file.exists()) {
                exists = true;
            }
        } catch (Exception e) {
        }
        return exists;
    }

    /**
     * Deletes depth-first so that each directory is already empty when its own delete runs. The
     * first child that fails to delete stops the walk and returns false, leaving the remaining
     * siblings and the parent in place. A null file returns false.
     */
    public static boolean deleteRecursive(File file) {
        boolean result = false;
        if (file != null && file.isDirectory()) {
            String[] childFiles = file.list();
            for (String childFilePath : childFiles) {
                File childFile = new File(file, childFilePath);
                if (!deleteRecursive(childFile)) {
                    return result;
                }
            }
        }

        if (file != null) {
            result = file.delete();
        }
        return result;
    }

    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        } else if (uri.toString().startsWith("file://")) {
            String filepath = uri.toString();
            int pos = filepath.indexOf("file://");
            return filepath.substring(pos + 7);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            return getDocumentPath(context, uri);
        } else {
            return getContentPath(context, uri);
        }
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getDocumentPath(Context context, Uri uri) {
        // Expects an id like "image:42" and looks up the part after the colon in the external
        // images table. An id without a colon throws inside the try and gives "".
        String wholeID = DocumentsContract.getDocumentId(uri);
        String filePath = "";
        try {
            // Only the second colon-separated part is used, so "image:42:x" still looks up id 42.
            // The id is bound to the "?" placeholder instead of being joined into the selection
            // string.
            String id = wholeID.split(":")[1];
            String[] column = { MediaStore.Images.Media.DATA };
            String sel = MediaStore.Images.Media._ID + "=?";
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column,
                    sel, new String[] { id }, null);
            if (cursor != null) {
                try {
                    int columnIndex = cursor.getColumnIndexOrThrow(column[0]);
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(columnIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
            if (filePath == null) {
                filePath = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * The result of moveToFirst is not checked. On an empty cursor, or when the DATA column is
     * absent (getColumnIndex gives -1), getString throws, and the catch leaves the path as "".
     */
    private static String getContentPath(Context context, Uri uri) {
        String filePath = "";
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri, projection,
                null, null, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                filePath = cursor.getString(cursor.getColumnIndex(projection[0]));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        if (filePath == null) {
            filePath = "";
        }
        return filePath;
    }


    /**
     * Returns false when the app's files directory does not exist, without creating it.
     */
    public static boolean hasInternalFile(Context context, String filename) {
        Boolean hasFile = false;
        if (!context.getFilesDir().exists()) {
            return hasFile;
        }
        File file = new File(context.getFilesDir(), filename);
        hasFile = file.exists();
        return hasFile;
    }


    /**
     * Creates the files directory and an empty bookmarks.dat when they are missing. A failed
     * creation is swallowed, so the returned File may not exist.
     */
    public static File getBookmarksFile(Context context) {
        if (!context.getFilesDir().exists()) {
            context.getFilesDir().mkdirs();
        }
        File file = new File(context.getFilesDir(), "bookmarks.dat");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
            }
        }
        return file;
    }


}
