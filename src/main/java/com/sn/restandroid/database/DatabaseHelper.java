/*
 * SQLite helper for RestAndroid.db at version 1 with one Request table of text columns.
 * SQLiteOpenHelper calls onCreate the first time the file is created and onUpgrade when
 * DATABASE_VERSION rises above the stored version.
 */
package com.sn.restandroid.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Database Name
    public static final String DATABASE_NAME = "RestAndroid.db";

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Table Name
    public static final String TABLE_REQUEST = "Request";

    // Field Name
    public static final String COLUMN_NAME = "Name";
    /**
     * These names are built into CREATE_TABLE_REQUEST, so renaming one changes the table schema.
     */
    public static final String COLUMN_REQUESTTYPE = "RequestType";
    public static final String COLUMN_METHOD = "HttpMethod";
    public static final String COLUMN_URL = "Url";
    public static final String COLUMN_HEADERS = "Headers";
    public static final String COLUMN_BODY = "Body";
    public static final String COLUMN_BODYTYPE = "BodyType";

    // Table Create Statements
    // Request table create statement
    private static final String CREATE_TABLE_REQUEST = "CREATE TABLE " + TABLE_REQUEST
            + " (" + COLUMN_NAME + " VARCHAR(255), " + COLUMN_REQUESTTYPE + " VARCHAR(255), " + COLUMN_METHOD + " VARCHAR(255), " +
            COLUMN_URL + " VARCHAR(255), " + COLUMN_HEADERS + " TEXT, " + COLUMN_BODY + " TEXT, "
            + COLUMN_BODYTYPE + " TEXT);";


    public DatabaseHelper(Context context) {
        // The null cursor factory selects the default cursor; the file is only opened when a
        // database is first requested.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        db.execSQL(CREATE_TABLE_REQUEST);
    }

    /**
     * Drops the table and rebuilds it, so every stored row is lost whenever the version is bumped.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REQUEST);

        // create new tables
        onCreate(db);
    }
}
