package mp.com.acceptortools.delegate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import mp.com.acceptortools.model.BluestreamDongle;
import mp.com.acceptortools.service.DataService;

/**
 * DongleDataSource is the interaction class for database operations such as insert requests, and fetching
 * records.
 */
public class DongleDataSource {

    // Database fields
    private SQLiteDatabase database;
    /**
     * cursorToDongle reads columns by index 0 to 4, so this order must not change.
     */
    private String[] allColumns = {
            "_id", "address", "nickName",
            "pin", "broadcast"};
    private String[] addressOnly = {"address"};
    private DataService dbHelper;

    BluestreamDongle dongle;

    public DongleDataSource(Context context) {
        dbHelper = new DataService(context);
    }

    /**
     * Must be called before any other method; database is null until then.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Saves a {@link BluestreamDongle} to the local database.
     *
     * @param macAddress The MAC address of the dongle
     * @param broadcastName The broadcast name of the dongle
     * @return {@link BluestreamDongle} that was added to the local database
     */
    public BluestreamDongle createBluestreamDongle(String macAddress, String nickName, String pin, String broadcastName) {

        // Keys must match the column names of the "dongles" table.
        ContentValues values = new ContentValues();
        values.put("address", macAddress);
        values.put("nickName", nickName);
        values.put("pin", pin);
        values.put("broadcast", broadcastName);

        long insertId = database.insert("dongles", null, values);

        // The new row is read back by its generated _id, so the returned dongle carries that id.
        Cursor cursor = database.query("dongles", allColumns, "_id = " + insertId, null, null, null, null);

        cursor.moveToFirst();

        BluestreamDongle dongle = cursorToDongle(cursor);

        cursor.close();

        return dongle;
    }

    public void deleteDongle(BluestreamDongle dongle) {
        long id = dongle.getId();
        System.out.println("Dongle deleted with id: " + id);
        database.delete("dongles", "_id = " + id, null);
    }

    public List<BluestreamDongle> getAllDongles() {
        List<BluestreamDongle> dongles = new ArrayList<BluestreamDongle>();

        Cursor cursor = database.query("dongles", allColumns, null, null, null, null, null);

        // On an empty table, isAfterLast is already true, so an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BluestreamDongle dongle = cursorToDongle(cursor);
            dongles.add(dongle);
            cursor.moveToNext();
        }

        // make sure to close the cursor
        cursor.close();
        return dongles;
    }

    private BluestreamDongle cursorToDongle(Cursor cursor) {

        // Every call replaces the dongle field with a new object.
        dongle = new BluestreamDongle();

        // Populate fields with data from database
        dongle.setId(cursor.getLong(0));
        dongle.setAddress(cursor.getString(1));
        dongle.setNickName(cursor.getString(2));
        dongle.setPin(cursor.getString(3));

        // An empty broadcast name is shown as "Unnamed Device"; the stored value is left as it is.
        String nameCheck = cursor.getString(4);

        if (nameCheck.length() == 0) {
            nameCheck = "Unnamed Device";
        }

        dongle.setBroadcastName(nameCheck);

        return dongle;

    }

    /**
     * Using address of the {@link BluestreamDongle}, fetch PIN code
     */
    public String getDongleByAddress(String address) {

        // Returns "" when no row has this address. With several matching rows, the last row's PIN
        // is returned.
        String pinCode = "";

        String selectQuery = "address=?";
        String columnValue[] = {address};

        Cursor cursor = database.query("dongles", allColumns, selectQuery, columnValue, null, null, null);

        while (cursor.moveToNext()) {
            pinCode = cursorToDongle(cursor).getPin();
        }

        cursor.close();

        return pinCode;

    }

    /**
     * Update last known broadcast name for the {@link BluestreamDongle} identified with the
     * current database ID.
     *
     * @param aDongle the BluestreamDongle you wish to update
     */
    public void updateBroadcastName(BluestreamDongle aDongle) {

        ContentValues values = new ContentValues();
        values.put("broadcast", aDongle.getBroadcastName());

        // Only the broadcast column changes, on the row matching the dongle's database id.
        database.update("dongles", values, "_id=" + aDongle.getId(), null);

    }

}
