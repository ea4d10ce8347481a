/*
 * A Robolectric test that writes through DatabaseManager and then checks the rows with direct SQL
 * through a second DatabaseHelper on the same application context.
 */
package com.jalrera;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrera.database.DatabaseHelper;
import com.jalrera.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void savesProductsAndCategoriesAndDeletesAProduct() {
        DatabaseManager manager = new DatabaseManager(RuntimeEnvironment.getApplication());
        manager.saveData("Lens", "http://img/1", "7");
        manager.saveData("Frame", null, "8");
        manager.saveCategories("7", "Optics", "http://img/c");
        // On a fresh table the two products got ids 1 and 2, so this removes the first one saved.
        manager.delete("1");

        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor products = db.rawQuery("SELECT id, title, image_url, catalogId FROM product", null);
        assertEquals(1, products.getCount());
        products.moveToFirst();
        assertEquals(2, products.getInt(0));
        assertEquals("Frame", products.getString(1));
        // A null image URL is expected back as the text null, not as SQL NULL.
        assertEquals("null", products.getString(2));
        Cursor categories = db.rawQuery("SELECT categoryId, categoryName, Image FROM catalogCategories", null);
        categories.moveToFirst();
        assertEquals("Optics", categories.getString(1));
        // Only one category was saved, and deleting a product leaves it in place.
        assertEquals(1, categories.getCount());
    }
}
