package com.soldevia.security.db.dbhandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldevia.security.db.dao.RetailerKeys;

/**
 * One table serves as a small key-value store. Each row's identifier column names the entry, such
 * as "retailer_key" or "server_date", and identifierValue holds its value. Every public method
 * opens the database and closes it before returning.
 */
public class RetailerKeyHandler extends SQLiteOpenHelper {

    private static final String ID = "id";
    private static final String RETAILERKEY = "identifierValue";
    private static final String DATE = "createdDate";
    private static final String IDENTIFIER = "identifier";
    private static final String TABLE_RETAILERKEY = "retailerKeys";

    public RetailerKeyHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The factory argument is ignored and null is always passed, so the default cursor factory
        // is used.
        super(context, name, null, version);
        // Opened first, this handler's onCreate would make only its own table: DataBaseHandler makes them all.
        new DataBaseHandler(context).openDataBase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because id is INTEGER PRIMARY KEY, SQLite assigns it on insert and it is never null,
        // which the getters' Integer.parseInt relies on. SQLite does not enforce varchar lengths,
        // so "migration_fully_done" still fits in identifier.
        String CREATE_RETAILER_TABLE = "CREATE TABLE " + TABLE_RETAILERKEY + "(" + ID + " INTEGER PRIMARY KEY ," + RETAILERKEY + " varchar(50), " + DATE + " varchar(30)," + IDENTIFIER + " varchar(15))";
        db.execSQL(CREATE_RETAILER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public void insert(RetailerKeys retailKey){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(DATE, retailKey.getCreatedDate());
        values.put(RETAILERKEY, retailKey.getRetailerKey());
        values.put(IDENTIFIER, retailKey.getIdentifier());

        // An insert never replaces an existing row with the same identifier. The getters' queries
        // have no ordering, so with duplicates a getter may return either row; call the matching
        // delete method first.
        db.insert(TABLE_RETAILERKEY,null,values);
        db.close();
    }

    /**
     * Returns the first row tagged "retailer_key", or null when there is none. Only id, value and
     * date are copied, and the identifier is left unset. The other get methods follow this pattern
     * for their own tag.
     */
    public RetailerKeys getRetailerKey(){
        RetailerKeys retailer = null;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_RETAILERKEY, new String[]{ID, RETAILERKEY, DATE, IDENTIFIER}, IDENTIFIER + "=?", new String[]{"retailer_key"}, null, null, null, null);
        if(cursor.moveToFirst()){
           retailer = new RetailerKeys();
           retailer.setId(Integer.parseInt(cursor.getString(0)));
           retailer.setRetailerKey(cursor.getString(1));
           retailer.setCreatedDate(cursor.getString(2));
        }
        cursor.close();
        db.close();
        return retailer;
    }

    public RetailerKeys getServerDate(){
        RetailerKeys retailer = null;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_RETAILERKEY, new String[]{ID, RETAILERKEY, DATE, IDENTIFIER}, IDENTIFIER + "=?", new String[]{"server_date"}, null, null, null, null);
        if(cursor.moveToFirst()){
            retailer = new RetailerKeys();
            retailer.setId(Integer.parseInt(cursor.getString(0)));
            retailer.setRetailerKey(cursor.getString(1));
            retailer.setCreatedDate(cursor.getString(2));
        }
        cursor.close();
        db.close();
        return retailer;
    }

    public RetailerKeys getRetailerRandomNumber(){
        RetailerKeys retailer = null;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_RETAILERKEY, new String[]{ID, RETAILERKEY, DATE, IDENTIFIER}, IDENTIFIER + "=?", new String[]{"random_number"}, null, null, null, null);
        if(cursor.moveToFirst()){
            retailer = new RetailerKeys();
            retailer.setId(Integer.parseInt(cursor.getString(0)));
            retailer.setRetailerKey(cursor.getString(1));
            retailer.setCreatedDate(cursor.getString(2));
        }
        cursor.close();
        db.close();
        return retailer;
    }

    public RetailerKeys getClientChallengeCode(){
        RetailerKeys retailer = null;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_RETAILERKEY, new String[]{ID, RETAILERKEY, DATE, IDENTIFIER}, IDENTIFIER + "=?", new String[]{"client_code"}, null, null, null, null);
        if(cursor.moveToFirst()){
            retailer = new RetailerKeys();
            retailer.setId(Integer.parseInt(cursor.getString(0)));
            retailer.setRetailerKey(cursor.getString(1));
            retailer.setCreatedDate(cursor.getString(2));
        }
        cursor.close();
        db.close();
        return retailer;
    }

    public RetailerKeys getSWFileKeyFromDb(){
        RetailerKeys retailer = null;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_RETAILERKEY, new String[]{ID, RETAILERKEY, DATE, IDENTIFIER}, IDENTIFIER + "=?", new String[]{"sw_file_key"}, null, null, null, null);
        if(cursor.moveToFirst()){
            retailer = new RetailerKeys();
            retailer.setId(Integer.parseInt(cursor.getString(0)));
            retailer.setRetailerKey(cursor.getString(1));
            retailer.setCreatedDate(cursor.getString(2));
        }
        cursor.close();
        db.close();
        return retailer;
    }

    public void deleteRetailKey(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row with this identifier, so duplicates are cleared together. Deleting
        // when no row exists changes nothing.
        db.delete(TABLE_RETAILERKEY, IDENTIFIER+" = ?", new String[]{String.valueOf("retailer_key")});
        db.close();
    }

    public void deleteServerDate(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_RETAILERKEY, IDENTIFIER+" = ?", new String[]{String.valueOf("server_date")});
        db.close();
    }

    public void deleteRandomNumber(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_RETAILERKEY, IDENTIFIER+" = ?", new String[]{String.valueOf("random_number")});
        db.close();
    }

    public void deleteClientCode(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_RETAILERKEY, IDENTIFIER+" = ?", new String[]{String.valueOf("client_code")});
        db.close();
    }

    public RetailerKeys getMigrationFullyDoneEntry() {
        RetailerKeys retailer = null;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_RETAILERKEY, new String[]{ID, RETAILERKEY, DATE, IDENTIFIER}, IDENTIFIER + "=?", new String[]{"migration_fully_done"}, null, null, null, null);
        if(cursor.moveToFirst()){
            retailer = new RetailerKeys();
            retailer.setId(Integer.parseInt(cursor.getString(0)));
            retailer.setRetailerKey(cursor.getString(1));
            retailer.setCreatedDate(cursor.getString(2));
        }
        cursor.close();
        db.close();
        return retailer;
    }

    public RetailerKeys getIsRootedFlag() {
        RetailerKeys retailer = null;

        SQLiteDatabase db = this.getWritableDatabase();
        // This tag uses camel case, unlike the others, and the match is exact and case-sensitive.
        Cursor cursor = db.query(TABLE_RETAILERKEY, new String[]{ID, RETAILERKEY, DATE, IDENTIFIER}, IDENTIFIER + "=?", new String[]{"isDeviceRooted"}, null, null, null, null);
        if(cursor.moveToFirst()){
            retailer = new RetailerKeys();
            retailer.setId(Integer.parseInt(cursor.getString(0)));
            retailer.setRetailerKey(cursor.getString(1));
            retailer.setCreatedDate(cursor.getString(2));
        }
        cursor.close();
        db.close();
        return retailer;
    }
}
