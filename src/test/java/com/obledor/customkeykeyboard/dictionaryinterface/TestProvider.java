/*
 * Backs the user dictionary and contacts authorities with an in-memory SQLite database: install()
 * registers one instance under each authority, and every query, insert and delete goes to the
 * table named by the URI's first path segment. Inserts and deletes notify observers of the URI;
 * update changes nothing and reports 0 rows, and getType answers null.
 */
package com.obledor.customkeykeyboard.dictionaryinterface;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.UserDictionary;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the host's user dictionary and contacts providers, which Robolectric lacks: a
 * table per first path segment ("words", "contacts") in an in-memory database, notifying
 * observers of each change as the real providers do.
 */
public class TestProvider extends ContentProvider {

    /** The databases of the last install, closed by the next one. */
    private static final List<SQLiteDatabase> sDatabases = new ArrayList<>();

    /**
     * This instance's database, made in onCreate with both tables.
     */
    private SQLiteDatabase mDb;

    /**
     * Closes the databases of the previous install first, so each call starts with empty tables
     * and leaves none open; tests call it in setUp.
     */
    public static void install() {
        for (SQLiteDatabase db : sDatabases) db.close();
        sDatabases.clear();
        Robolectric.setupContentProvider(TestProvider.class, UserDictionary.AUTHORITY);
        Robolectric.setupContentProvider(TestProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, gone once closed.
        mDb = SQLiteDatabase.create(null);
        sDatabases.add(mDb);
        // Column names match UserDictionary.Words, so platform calls such as addWord insert
        // straight into this table.
        mDb.execSQL("CREATE TABLE words (_id INTEGER PRIMARY KEY, word TEXT, frequency INTEGER,"
                + " locale TEXT, appid INTEGER, shortcut TEXT)");
        mDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The first segment picks the table, e.g. "words" for the user dictionary's words URI.
        return mDb.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.insert(uri.getPathSegments().get(0), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // The returned URI has the new row id appended.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = mDb.delete(uri.getPathSegments().get(0), selection, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Updates are ignored and report no rows changed.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
