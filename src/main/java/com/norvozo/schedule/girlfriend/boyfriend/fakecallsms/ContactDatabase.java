/*
 * Stores call templates in a local SQLite table named call, created on first open and dropped and
 * recreated when the schema version changes, which discards all saved rows. loadCalls reads every
 * row newest first, by descending id, into CallTemplate objects. saveCall inserts a template and
 * lets the table assign its id. deleteCall removes the row whose id matches the template's id, so
 * it needs a template that came from loadCalls.
 */
package com.norvozo.schedule.girlfriend.boyfriend.fakecallsms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

public class ContactDatabase extends SQLiteOpenHelper {

    private static final String[] columns = {"id", "name", "number", "image", "type"};

    public ContactDatabase(Context context) {
        // Database file name and schema version 1; raising the version runs onUpgrade.
        super(context, "CallDB1", null, 1);
    }

    public List<CallTemplate> loadCalls() {
        List<CallTemplate> calls = new LinkedList<>();
        String query = "SELECT  * FROM call  ORDER BY id DESC";

        // Get reference to writable db
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // go over each row, build a call template and add it to list
        CallTemplate call;
        if (cursor.moveToFirst()) {
            do {
                call = new CallTemplate(null, null, null, null);
                // Column indexes follow the table's creation order: id, name, number, image, type.
                // Id and type are read back as text and then parsed to Integer.
                call.setId(Integer.parseInt(cursor.getString(0)));
                call.setName(cursor.getString(1));
                call.setNumber(cursor.getString(2));
                call.setImage(cursor.getString(3));
                call.setType(Integer.parseInt(cursor.getString(4)));
                calls.add(call);
            } while (cursor.moveToNext());
        }
        // Returns an empty list when moveToFirst finds no rows.
        return calls;
    }

    public void saveCall(CallTemplate call) {
        SQLiteDatabase db = this.getWritableDatabase();

        // create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        // The id is left out so AUTOINCREMENT assigns it; the passed template's own id field is
        // not updated.
        values.put("name", call.getName());
        values.put("number", call.getNumber());
        values.put("image", call.getImage());
        values.put("type", call.getType());

        // insert call
        db.insert("call", null, values);
        db.close();
    }

    public void deleteCall(CallTemplate call) {
        // Get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // delete record with this id
        db.delete("call", "id = ?", new String[]{String.valueOf(call.getId())});
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE call ( " + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "name TEXT, " + "number TEXT, " + "image TEXT, " + "type INTEGER )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Every stored template is lost here before the empty table is rebuilt.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS call");
        onCreate(sqLiteDatabase);
    }

}
