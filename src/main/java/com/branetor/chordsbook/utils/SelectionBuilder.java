/*
 * Collects a table name, WHERE clauses with their arguments and column aliases, then runs query,
 * update or delete with them on an SQLiteDatabase. The builder keeps everything it is given, so a
 * reused instance keeps adding to the same selection.
 */
package com.branetor.chordsbook.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Builds an SQL selection for one table or join: where() calls are ANDed together with their
 * arguments, and mapToTable() qualifies a projected column that a join holds twice.
 */
public class SelectionBuilder {
    private String mTable;
    private final HashMap<String, String> mProjectionMap = new HashMap<String, String>();
    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mSelectionArgs = new ArrayList<String>();

    /** "?,?,?" for three values. */
    public static String makePlaceholders(int count) {
        // TextUtils.join of zero copies gives an empty string.
        return TextUtils.join(",", Collections.nCopies(count, "?"));
    }

    public SelectionBuilder table(String table) {
        mTable = table;
        return this;
    }

    /** Adds a condition, ANDed with the others; an empty selection adds nothing. */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        // Arguments passed with an empty selection are dropped along with it.
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        // The parentheses keep an OR inside one clause from mixing with the others. where("a=? OR
        // b=?", "1", "2") followed by where("c=?", "3") gives "(a=? OR b=?) AND (c=?)" with
        // arguments 1, 2, 3 in that order.
        mSelection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            mSelectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    public SelectionBuilder mapToTable(String column, String table) {
        // mapToTable("song_id", "song") turns a requested song_id column into "song.song_id AS
        // song_id".
        mProjectionMap.put(column, table + "." + column + " AS " + column);
        return this;
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        if (columns != null) {
            // Copied so the mapping does not change the caller's projection.
            columns = columns.clone();
            for (int i = 0; i < columns.length; i++) {
                String mapped = mProjectionMap.get(columns[i]);
                if (mapped != null) {
                    columns[i] = mapped;
                }
            }
        }
        return db.query(mTable, columns, getSelection(), getSelectionArgs(), null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(mTable, values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(mTable, getSelection(), getSelectionArgs());
    }

    private String getSelection() {
        // With no clauses this returns null, which makes SQLite act on every row of the table.
        return mSelection.length() == 0 ? null : mSelection.toString();
    }

    private String[] getSelectionArgs() {
        return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }
}
