/*
 * An SQLiteOpenHelper over "via.db" that creates three tables at version 1: bookmarks, block rules
 * keyed by a unique title, and a misc table whose type-0 rows are scripts. Every public method is
 * synchronized on the helper and gets the database through db(), so calls from several threads run
 * one at a time, and a helper that was closed opens again on its next use. Callers construct one,
 * use it and close it, as BookmarkManager and BrowserActivity do.
 */
package mark.via.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import mark.via.model.AdRule;
import mark.via.model.Bookmark;
import mark.via.model.MiscEntry;

/**
 * The app's database: bookmarks, block rules and scripts (misc entries of type 0). Open from
 * construction; a method called after close() opens it again.
 */
public class BlockDatabase extends SQLiteOpenHelper {
    private SQLiteDatabase db;

    public BlockDatabase(Context context) {
        super(context, "via.db", null, 1);
        // Opening here runs onCreate on first use of the file, so the tables exist before any
        // query; an open failure surfaces from the constructor.
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The bookmark order is kept in the column "ord", which getBookmarks sorts on.
        db.execSQL("CREATE TABLE bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, folder TEXT, ord INTEGER)");
        // The UNIQUE constraint on title is what makes the CONFLICT_IGNORE insert in saveRule
        // leave an existing rule unchanged.
        db.execSQL("CREATE TABLE rules (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT UNIQUE, url TEXT)");
        db.execSQL("CREATE TABLE misc (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, code TEXT, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema.
    }

    private SQLiteDatabase db() {
        // The field is reassigned so that isOpen reflects the most recently opened handle.
        return db = getWritableDatabase();
    }

    /**
     * Reads the stored handle without reopening it, so after close() it reports false until
     * another method calls db().
     */
    public synchronized boolean isOpen() {
        return db.isOpen();
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    /** All bookmarks by their order, then as added. */
    public synchronized List<Bookmark> getBookmarks() {
        List<Bookmark> list = new ArrayList<>();
        // Rows with the same ord fall back to id, which is insertion order. Example: ids 1, 2 and
        // 3 with ord 2, 1 and 1 come back as 2, 3, 1.
        try (Cursor c = db().query("bookmarks", new String[]{"title", "url", "folder", "ord"}, null, null, null, null, "ord, id")) {
            while (c.moveToNext()) {
                Bookmark b = new Bookmark();
                b.setTitle(c.getString(0));
                b.setUrl(c.getString(1));
                b.setFolder(c.getString(2));
                b.setOrder(c.getInt(3));
                list.add(b);
            }
        }
        return list;
    }

    /** Adds the bookmarks in one transaction. */
    public synchronized void insertBookmarks(List<Bookmark> bookmarks) {
        SQLiteDatabase d = db();
        // One transaction makes the batch all-or-nothing and avoids committing once per row.
        d.beginTransaction();
        try {
            for (Bookmark b : bookmarks) {
                ContentValues v = new ContentValues();
                v.put("title", b.getTitle());
                v.put("url", b.getUrl());
                v.put("folder", b.getFolder());
                v.put("ord", b.getOrder());
                d.insert("bookmarks", null, v);
            }
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
    }

    /** Deletes all bookmarks. */
    public synchronized void deleteAllBookmarks() {
        db().delete("bookmarks", null, null);
    }

    public synchronized List<AdRule> getAllRules() {
        List<AdRule> list = new ArrayList<>();
        try (Cursor c = db().query("rules", new String[]{"title", "url"}, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                AdRule r = new AdRule();
                r.setTitle(c.getString(0));
                r.setUrl(c.getString(1));
                list.add(r);
            }
        }
        return list;
    }

    /** Stores a rule; with replace an existing rule of that title takes the url, else it stays. */
    public synchronized void saveRule(String title, String url, boolean replace) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("url", url);
        // With replace, an update that matches a title returns at once. If no row has that title,
        // or replace is false, the code falls through to an insert, which is ignored when the
        // title already exists.
        if (replace && db().update("rules", v, "title = ?", new String[]{title}) > 0) {
            return;
        }
        db().insertWithOnConflict("rules", null, v, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public synchronized void deleteRule(String title) {
        db().delete("rules", "title = ?", new String[]{title});
    }

    public synchronized void deleteAllRules() {
        db().delete("rules", null, null);
    }

    /** The scripts (type 0) as added. */
    public synchronized List<MiscEntry> getScripts() {
        List<MiscEntry> list = new ArrayList<>();
        // The type is bound as the string "0" and compared with the INTEGER column through SQLite
        // type affinity.
        try (Cursor c = db().query("misc", new String[]{"id", "name", "code"}, "type = ?", new String[]{"0"}, null, null, "id")) {
            while (c.moveToNext()) {
                MiscEntry e = new MiscEntry(c.getString(1), c.getString(2));
                e.setId(c.getLong(0));
                list.add(e);
            }
        }
        return list;
    }

    /** Updates the entry's own row when it has been stored, else adds it and keeps the new row id. */
    public synchronized void saveScript(MiscEntry entry) {
        ContentValues v = new ContentValues();
        v.put("name", entry.getName());
        v.put("code", entry.getCode());
        v.put("type", entry.getType());
        // An unstored entry has id -1 and skips the update. A stored id whose row is gone updates
        // 0 rows and falls through to an insert with a new id.
        if (entry.getId() > 0 && db().update("misc", v, "id = ?", new String[]{String.valueOf(entry.getId())}) > 0) {
            return;
        }
        // The returned row id is written back into the entry, so the next save updates that row; a
        // failed insert returns -1, which marks the entry unstored again.
        entry.setId(db().insert("misc", null, v));
    }

    /** Deletes the scripts stored with this encoded code. */
    public synchronized void deleteScript(String code) {
        // Matches on the code text, so every script stored with the same code is deleted together.
        db().delete("misc", "type = 0 AND code = ?", new String[]{code});
    }

    /** Deletes all scripts. */
    public synchronized void deleteAllScripts() {
        db().delete("misc", "type = 0", null);
    }
}
