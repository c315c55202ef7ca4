/*
 * Moves bookmarks between the database and a text file in both directions, using one JSON object
 * per line with the keys title, url, folder and order. Import parses the whole file first and
 * opens a BlockDatabase only when at least one line parsed, then inserts the whole batch. Export
 * reads every stored bookmark, writes them into the download folder and reports the path or a
 * failure in a dialog. Each call opens its own database helper and closes it before it returns.
 */
package mark.via.c;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import mark.via.database.BlockDatabase;
import mark.via.gq.R;
import mark.via.model.Bookmark;
import mark.via.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Imports and exports bookmarks as text files in the backup's line format: one JSON object with
 * title, url, folder and order per line.
 */
public class BookmarkManager {
    private final Context context;

    public BookmarkManager(Context context) {
        this.context = context;
    }

    /** Adds the bookmarks of the file, skipping lines that are not bookmark objects; returns how many. */
    public int importFromFile(File file) {
        // The list is filled before any insert, so a read error partway through the file stores
        // nothing.
        List<Bookmark> bookmarks = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A line that lacks any of the four keys, has a non-integer order or is blank
                // throws JSONException and is skipped without ending the loop.
                try {
                    JSONObject obj = new JSONObject(line);
                    Bookmark bookmark = new Bookmark();
                    bookmark.setTitle(obj.getString("title"));
                    bookmark.setUrl(obj.getString("url"));
                    bookmark.setFolder(obj.getString("folder"));
                    bookmark.setOrder(obj.getInt("order"));
                    bookmarks.add(bookmark);
                } catch (JSONException e) {
                    // not a bookmark line
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any read error, such as a missing file, returns 0, even when some lines had already
            // parsed.
            return 0;
        }
        // Skips opening the database when the file held no bookmark lines.
        if (bookmarks.isEmpty()) {
            return 0;
        }
        BlockDatabase db = new BlockDatabase(context);
        try {
            db.insertBookmarks(bookmarks);
        } finally {
            db.close();
        }
        // This is the number of parsed lines; no check for duplicates is made, so importing the
        // same file twice stores every bookmark twice.
        return bookmarks.size();
    }

    /** Writes all bookmarks to bookmarks.dat in the download folder and shows where. */
    public void exportToDefault() {
        File dir = new File(AppUtils.getDownloadFolderPath(context, false));
        File file = new File(dir, "bookmarks.dat");
        String message;
        BlockDatabase db = new BlockDatabase(context);
        try {
            StringBuilder sb = new StringBuilder();
            for (Bookmark bookmark : db.getBookmarks()) {
                JSONObject obj = new JSONObject();
                obj.put("title", bookmark.getTitle());
                obj.put("url", bookmark.getUrl());
                obj.put("folder", bookmark.getFolder());
                obj.put("order", bookmark.getOrder());
                // Each object ends with a newline, and the trim on write drops only the last one,
                // so the file has no trailing empty line.
                sb.append(obj.toString()).append("\n");
            }
            // The result of mkdirs is ignored; if the folder is still missing, FileWriter throws
            // and the failure message is shown.
            dir.mkdirs();
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(sb.toString().trim());
            }
            message = context.getString(R.string.bookmarks_exported) + file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            message = context.getString(R.string.bookmarks_export_failed);
        } finally {
            db.close();
        }
        // The dialog is shown after the database has been closed, with either the file path or the
        // failure text.
        AppUtils.showDialog(context, message);
    }
}
