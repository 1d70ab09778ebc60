package inst.savestoryig;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads a pre-populated SQLite database copied from the assets folder.
 */

public class DBHelper extends SQLiteOpenHelper {

    // The Android's default system path of your application database.
    private String DB_PATH;

    /**
     * Also the name of the asset file copied in by copyDataBase.
     */
    private static String DB_NAME = "StorySaverig.db";
    /**
     * Raising this runs onUpgrade. That only reruns onCreate, and because of IF NOT EXISTS,
     * existing tables keep their columns.
     */
    public static int DB_VERSION = 2;
    private final Context context;

    private static final String TABLE_ACCOUNTS = "accounts";
    private static final String TABLE_FAV = "fav";

    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String UID = "uid";
    private static final String USERNAME = "username";
    private static final String DP = "dp";
    private static final String STATUS = "status";
    private static final String SESSIONID = "sessionid";

    private SQLiteDatabase db;
    private static DBHelper mInstance = null;

    /**
     * Holds the application context, so the singleton never keeps an Activity alive.
     */
    public static DBHelper getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new DBHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        // copyDataBase writes here and getData opens from here, so this must match where
        // SQLiteOpenHelper stores DB_NAME.
        this.DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    public void createDataBase() throws Exception {

        boolean dbExist = checkDataBase();

        if (!dbExist) {
            // Creates the databases directory and an empty file first, so FileOutputStream can
            // open the path. The asset bytes then overwrite it.
            this.getReadableDatabase();
            copyDataBase();
        }

    }

    /**
     * Check if the database already exist to avoid re-copying the file each time
     * you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {

        return new File(DB_PATH + DB_NAME).exists();

    }

    /**
     * Copies your database from your local assets-folder to the just created empty
     * database in the system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     */
    private void copyDataBase() throws Exception {
        // Open your local db as the input stream
        InputStream myInput = context.getAssets().open(DB_NAME);
        // Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;
        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        // transfer bytes from the input-file to the output-file
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }


    /**
     * Reuses db while it is open, else opens a connection and keeps it in db. Returns null if
     * opening or the query fails. The caller closes the cursor.
     */
    public Cursor getData(String sql) {
        Cursor cursor = null;

        String myPath = DB_PATH + DB_NAME;
        try {
            if (db == null || !db.isOpen()) db = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READWRITE);
            cursor = db.rawQuery(sql, null);


        } catch (Exception ex) {
            Log.e("Err", ex.toString());
        }

        return cursor;


    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        final String CREATE_TABLE_FAV = "CREATE TABLE IF NOT EXISTS " + TABLE_FAV + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + NAME + " TEXT,"
                + UID + " TEXT,"
                + USERNAME + " TEXT, "
                + DP + " TEXT,"
                + STATUS + " TEXT"
                + ")";

        db.execSQL(CREATE_TABLE_FAV);

        final String CREATE_TABLE_ACCOUNTS = "CREATE TABLE IF NOT EXISTS " + TABLE_ACCOUNTS + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + NAME + " TEXT,"
                + UID + " TEXT,"
                + USERNAME + " TEXT, "
                + SESSIONID + " TEXT,"
                + DP + " TEXT,"
                + STATUS + " TEXT"
                + ")";
        db.execSQL(CREATE_TABLE_ACCOUNTS);


    }

    public long insertDataAccounts(ContentValues values) {

        db = getWritableDatabase();
        return db.insert(TABLE_ACCOUNTS, null, values);


    }

    public long insertData(ContentValues values) {

        db = getWritableDatabase();
        return db.insert(TABLE_FAV, null, values);


    }
    /**
     * Reuses db when already set. Statement errors are logged, not thrown.
     */
    public void dml(String query) {

        String myPath = DB_PATH + DB_NAME;
        if (db == null)
            db = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READWRITE);

        try {
            db.execSQL(query);
        } catch (Exception e) {
            Log.e("Error", e.toString());
        }

    }

    public void updateAccounts(ContentValues values, int dbID) {

        db = getWritableDatabase();
        // The WHERE clause is built from the int id.
        db.update(TABLE_ACCOUNTS, values, ID + " = " + dbID, null);


    }


    /**
     * Deletes every row of accounts.
     */
    public void deleteAccount() {

        db = getWritableDatabase();
        db.delete(TABLE_ACCOUNTS, null, null);

    }

    /**
     * Upgrade database when version is changed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration step: missing tables are created and existing ones are left unchanged.
        onCreate(db);
    }
}
