/*
 * Creates the dongles table on first open and rebuilds it when the schema version changes; callers
 * reach the database through the inherited SQLiteOpenHelper getters.
 */
package mp.com.acceptortools.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local database behind DongleDataSource. The columns are in the order DongleDataSource
 * reads them by index.
 */
public class DataService extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "dongles.db";
    private static final int DATABASE_VERSION = 1;

    public DataService(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE dongles (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT NOT NULL, "
                + "nickName TEXT, pin TEXT, broadcast TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION deletes every stored dongle before the empty table is
        // recreated.
        db.execSQL("DROP TABLE IF EXISTS dongles");
        onCreate(db);
    }
}
