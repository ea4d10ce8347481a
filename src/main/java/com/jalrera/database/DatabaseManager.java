/*
 * Writes product and category rows into a local SQLite database and deletes products by id. Each
 * public method first opens the writable database through DatabaseHelper and keeps it in the
 * shared db field.
 */
package com.jalrera.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {
    private Context context;
    private DatabaseHelper helper;
    private SQLiteDatabase db;

    public DatabaseManager(Context context) {
        this.context = context;
        helper = new DatabaseHelper(this.context);
    }


    private void openDataBase() {
        try {
            db = helper.getWritableDatabase();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeDatabase() {
        try {
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void saveData(String title, String imageUrl, String catalogId) {
        openDataBase();
        try {
            ContentValues contentValues = new ContentValues();
            // The "" + prefix turns a null argument into the text "null", so saveData(null, url,
            // id) stores "null" as the title.
            contentValues.put("title", "" + title);
            contentValues.put("image_url", "" + imageUrl);
            contentValues.put("catalogId", "" + catalogId);
            // The surrounding catch also covers db being null when opening the database failed.
            db.insert("product", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveCategories(String categoryId, String categoryName, String image) {
        openDataBase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("categoryId", "" + categoryId);
            contentValues.put("categoryName", "" + categoryName);
            contentValues.put("Image", "" + image);
            db.insert("catalogCategories", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete(String id) {
        openDataBase();
        String del = "DELETE FROM product WHERE id=?";
        // Unlike the save methods, this has no try block, so any failure here reaches the caller;
        // the id is bound as a string argument.
        db.execSQL(del, new Object[]{"" + id});
    }
}
