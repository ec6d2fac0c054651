/*
 * Stores photo records, a timestamp and a path each, in an SQLite "imagelist" table behind one
 * shared instance; inserts add a row and delete drops every row at or before a cutoff, and both
 * are synchronized so writes run one at a time.
 */
package com.baidu.resultcard.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ImageListDb {
    private static ImageListDb instance;

    private Context mContext;
    private ImageListOpenHelper dbHelper;

    private ImageListDb(Context context) {
        mContext = context;
        dbHelper = new ImageListOpenHelper(context);
    }

    public static ImageListDb getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageListDb.class) {
                if (instance == null) {
                    instance = new ImageListDb(context);
                }
            }
        }
        return instance;
    }

    public synchronized void insertImage(long ts, String path) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ts", ts);
        values.put("path", path);

        db.insert("imagelist", null, values);
    }

    public synchronized void delete(long ts) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The cutoff is inclusive: delete(1000) removes rows at ts 500 and 1000 but keeps a row at
        // 1001.
        db.delete("imagelist", "ts <= ?",
                new String[]{String.valueOf(ts)});
    }
}
