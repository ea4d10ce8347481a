/*
 * Defines the schema of the local SQLite database jalrera.db at version 1.
 */
package com.jalrera.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the local product and catalogCategories tables that DatabaseManager writes.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "jalrera.db";
    /**
     * Raising this number runs onUpgrade, which drops both tables and so discards every stored
     * row.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite assigns id, starting at 1 in an empty table.
        db.execSQL("CREATE TABLE product (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, image_url TEXT, catalogId TEXT)");
        // This table has no key, so saving the same category twice stores two rows.
        db.execSQL("CREATE TABLE catalogCategories (categoryId TEXT, categoryName TEXT, Image TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS product");
        db.execSQL("DROP TABLE IF EXISTS catalogCategories");
        onCreate(db);
    }
}
