/*
 * A Robolectric check that, after createDataBase, the accounts table takes a row through
 * insertDataAccounts and getData reads back exactly that row. Reading username by column name also
 * proves the column exists under that name.
 */
package inst.savestoryig;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void copiesTheAssetDatabaseAndKeepsAccounts() throws Exception {
        DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
        dbHelper.createDataBase();
        ContentValues values = new ContentValues();
        values.put("uid", "1001");
        values.put("username", "alice");
        dbHelper.insertDataAccounts(values);

        Cursor cursor = dbHelper.getData("select * from accounts");
        // A count of exactly one shows that the table held no rows before and that the insert
        // wrote once.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("alice", cursor.getString(cursor.getColumnIndex("username")));
        // The cursor is closed here because getData hands it to the caller open.
        cursor.close();
    }
}
