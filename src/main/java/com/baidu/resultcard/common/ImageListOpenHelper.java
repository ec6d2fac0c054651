package com.baidu.resultcard.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind ImageListDb: one table, imagelist, with the time (ms) and path of each photo
 * the camera reported.
 */
public class ImageListOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "resultcard_imagelist.db";
    private static final int DB_VERSION = 1;

    public ImageListOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS imagelist ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, ts INTEGER, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS imagelist");
        onCreate(db);
    }
}
