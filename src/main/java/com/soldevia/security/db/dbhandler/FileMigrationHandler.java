/*
 * Records file migration results in the filemigrations table, one row per file with a path, a
 * status kept as text and a creation date. The Success, Failed and Invalid methods filter on
 * status '1', '0' and '-1', whether they count, list or delete rows. insert works on a handle its
 * caller opens and keeps open, so many rows can go through one handle; every other method opens
 * its own database and closes it. The count and delete methods wrap failures in SecurityException,
 * while update and the list methods let them propagate.
 */
package com.soldevia.security.db.dbhandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.soldevia.security.db.dao.FileMigration;
import com.soldevia.security.exceptions.SecurityException;

import java.util.ArrayList;
import java.util.List;

/**
*
* @ClassName: FileMigrationHandler
* @Description: Reads and writes the records of the filemigrations table
*
*/
public class FileMigrationHandler extends SQLiteOpenHelper {

	private static final String TABLE_FILEMIGRATIONS = "filemigrations";
	private static final String FILEPATH = "filePath";
	private static final String DATE = "createdDate";
	private static final String ID = "id";
	private static final String STATUS = "status";
	/**
	 * Used by insert alone, under the instance's lock. insert depends on clear() to leave it empty
	 * for the next call.
	 */
	private final ContentValues values = new ContentValues();
	public FileMigrationHandler(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// Unlike AuditHandler, this passes the caller's cursor factory through.
		super(context, name, factory, version);
		// velvinor.db gets all its tables, whichever handler opens it first.
		new DataBaseHandler(context).openDataBase();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		String CREATE_FILEMIGRATE_TABLE = "CREATE TABLE filemigrations("
				+ ID + " INTEGER PRIMARY KEY ,"
				+ FILEPATH + " varchar(" + 500 + "), "
				+ STATUS + " varchar(" + 10 + "), "
				+ DATE + " varchar(" + 30 + ") "
				+ ")";
		// This CREATE is not caught, so if it fails the exception reaches whichever call opened
		// the database.
		db.execSQL(CREATE_FILEMIGRATE_TABLE);
	}



	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Create tables again
		onCreate(db);

	}
	/**
	 * Puts no id, so SQLite assigns one. This method neither opens nor closes db; the caller owns
	 * that handle.
	 */
	public synchronized void insert(FileMigration file, SQLiteDatabase db) {
		values.put(DATE, file.getDate());
		values.put(STATUS, file.getStatus());
		values.put(FILEPATH, file.getFilePath());
		db.insert(TABLE_FILEMIGRATIONS, // table
				null, //nullColumnHack
				values); // key/value -> keys = column names/ values = column values
		 values.clear();
	}
	/**
	 * count(*) always returns exactly one row, so the return inside the if is the usual path and
	 * the final return of 0 is reached only if no row comes back. The finally still closes the
	 * cursor and database after that inner return.
	 */
	public int getTotalMigrationCount() throws SecurityException {

		SQLiteDatabase db = null;
		int count = 0;
		Cursor cursor = null;
		
		try{
			db = this.getWritableDatabase();
			String selectQuery = "Select count(*) from filemigrations";
			cursor = db.rawQuery(selectQuery, null);
			if(cursor.moveToFirst()){
				return Integer.parseInt(cursor.getString(0));
			}
		}catch(Exception exception)
		{
			// Any failure, a parse error included, reaches the caller as a SecurityException
			// carrying the original message and cause.
			throw new SecurityException(exception.getMessage(),exception);
		}
		finally{
			if (cursor != null) cursor.close();
			if (db != null) db.close();

		}

		return count;
	}
	public int getSuccessMigrationCount() throws SecurityException {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		int count = 0;
		try{
			db = this.getWritableDatabase();
			// Status is compared as the text '1'; with two rows of status 1 and one of status 0,
			// this returns 2.
			String selectQuery = "Select count(*) from filemigrations WHERE status= '1'";
			cursor = db.rawQuery(selectQuery, null);
			if(cursor.moveToFirst()){
				return Integer.parseInt(cursor.getString(0));
			}

		}catch(Exception e)
		{
			throw new SecurityException(e.getMessage(),e);
		}

		finally{
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return count;
	}
	public int getFailedMigrationCount() throws SecurityException {

		SQLiteDatabase db = null;
		int count = 0;
		Cursor cursor = null;
		try{
			db = this.getWritableDatabase();
			// Counts status '0', the same group getFailedFiles lists and deleteFailureMigrations
			// removes.
			String selectQuery = "Select count(*) from filemigrations WHERE status= '0'";
			cursor = db.rawQuery(selectQuery, null);
			if(cursor.moveToFirst()){
				return Integer.parseInt(cursor.getString(0));
			}


		}catch(Exception e)
		{
			throw new SecurityException(e.getMessage(),e);
		}

		finally{
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return count;
	}
	public int getInvalidFileMigrationCount() throws SecurityException {

		SQLiteDatabase db = null;
		int count = 0;
		Cursor cursor = null;
		try{
			db = this.getWritableDatabase();
			// The quoted '-1' is compared as text, matching the String.valueOf(-1) that
			// getInvalidFiles uses.
			String selectQuery = "Select count(*) from filemigrations WHERE status= '-1'";
			cursor = db.rawQuery(selectQuery, null);
			if(cursor.moveToFirst()){
				return Integer.parseInt(cursor.getString(0));
			}


		}catch(Exception e)
		{
			throw new SecurityException(e.getMessage(),e);
		}

		finally{
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return count;
	}


	/**
	 * Selects by id and rewrites all four columns, the id included with its own value, so a
	 * FileMigration whose id is in no row changes nothing. Exceptions are not caught here.
	 */
	public void update(FileMigration file) {

		SQLiteDatabase db=this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ID, file.getId());
		values.put(DATE, file.getDate());
		values.put(STATUS, file.getStatus());
		values.put(FILEPATH, file.getFilePath());

		db.update(TABLE_FILEMIGRATIONS, values, ID + " = ?",
				new String[] { String.valueOf(file.getId()) });
		db.close();
	}
	/**
	 * String.valueOf(0) yields "0", the same status text the failed count and delete match. No
	 * matching rows gives an empty list, never null.
	 */
	public List<FileMigration> getFailedFiles() {
		List<FileMigration> fileList = new ArrayList<FileMigration>();


		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor =
				db.query(TABLE_FILEMIGRATIONS, // a. table
						new String[] { ID, FILEPATH, STATUS, DATE }, // b. column names
						STATUS+"=?", // c. selections 
						new String[] { String.valueOf(0) }, // d. selections args
						null, // e. group by
						null, // f. having
						null, // g. order by
						null); // h. limit
		FileMigration file = null;

		if (cursor.moveToFirst()) {
			do {
				file = new FileMigration();
				// The id column is read as text and parsed, so a value that is not an integer
				// throws NumberFormatException out of this method.
				file.setId(Integer.parseInt(cursor.getString(0)));
				file.setFilePath(cursor.getString(1));
				file.setStatus(cursor.getString(2));
				file.setDate(cursor.getString(3));
				fileList.add(file);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return fileList;
	}

	/**
	 * Same mapping as getFailedFiles, but for status "1".
	 */
	public List<FileMigration> getSuccessFiles() {
		List<FileMigration> fileList = new ArrayList<FileMigration>();


		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cursor =
				db.query(TABLE_FILEMIGRATIONS, // a. table
						new String[] { ID, FILEPATH, STATUS, DATE }, // b. column names
						STATUS+"=?", // c. selections 
						new String[] { String.valueOf(1) }, // d. selections args
						null, // e. group by
						null, // f. having
						null, // g. order by
						null); // h. limit
		FileMigration file = null;

		if (cursor.moveToFirst()) {
			do {
				file = new FileMigration();
				file.setId(Integer.parseInt(cursor.getString(0)));
				file.setFilePath(cursor.getString(1));
				file.setStatus(cursor.getString(2));
				file.setDate(cursor.getString(3));

				fileList.add(file);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		return fileList;
	}
	/**
	 * String.valueOf(-1) yields "-1", matching the invalid count and delete.
	 */
	public List<FileMigration> getInvalidFiles() {
		List<FileMigration> fileList = new ArrayList<FileMigration>();

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor =
				db.query(TABLE_FILEMIGRATIONS, // a. table
						new String[] { ID, FILEPATH, STATUS, DATE }, // b. column names
						STATUS+"=?", // c. selections 
						new String[] { String.valueOf(-1) }, // d. selections args
						null, // e. group by
						null, // f. having
						null, // g. order by
						null); // h. limit
		FileMigration file = null;
		if (cursor.moveToFirst()) {
			do {
				file = new FileMigration();
				file.setId(Integer.parseInt(cursor.getString(0)));
				file.setFilePath(cursor.getString(1));
				file.setStatus(cursor.getString(2));
				file.setDate(cursor.getString(3));
				fileList.add(file);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return fileList;
	}
	/**
	 * Fetches all four columns but keeps only the file path at index 1. With no order by, rows
	 * come in whatever order SQLite returns them.
	 */
	public List<String> getSuccessFileNames() {
		List<String> fileList = new ArrayList<String>();

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor =
				db.query(TABLE_FILEMIGRATIONS, // a. table
						new String[] { ID, FILEPATH, STATUS, DATE }, // b. column names
						STATUS+"=?", // c. selections 
						new String[] { String.valueOf(1) }, // d. selections args
						null, // e. group by
						null, // f. having
						null, // g. order by
						null); // h. limit


		if (cursor.moveToFirst()) {
			do {

				fileList.add(cursor.getString(1));
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return fileList;
	}
	/**
	 * rawQuery only prepares the DELETE, and calling getCount on the cursor is what executes it,
	 * so that line cannot be dropped. A DELETE returns no rows, so the logged count is 0, not the
	 * number of rows removed.
	 */
	public void deleteAllFileMigrations()throws SecurityException {

		SQLiteDatabase db = null;
		try {
			String countQuery = "DELETE FROM "+TABLE_FILEMIGRATIONS;
			db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(countQuery, null);
			Log.i(TABLE_FILEMIGRATIONS, cursor.getCount()+"<--");
			cursor.close();
		}

		catch(Exception e)
		{
			throw new SecurityException(e.getMessage(),e);
		}
		finally{
			if (db != null) db.close();
		}
	}
	/**
	 * Removes status '0' rows. As in deleteAllFileMigrations, getCount is what runs the delete,
	 * and the log shows 0.
	 */
	public void deleteFailureMigrations() throws SecurityException {

		SQLiteDatabase db = null;
		try {
			String countQuery = "DELETE FROM "+TABLE_FILEMIGRATIONS+" WHERE status= '0'";
			db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(countQuery, null);
			Log.i(TABLE_FILEMIGRATIONS, cursor.getCount()+"<--");
			cursor.close();
		}catch(Exception e)
		{
			throw new SecurityException(e.getMessage(),e);
		}
		finally{
			if (db != null) db.close();
		}  
	} 
	/**
	 * Removes status '-1' rows the same way, so the logged count is again 0.
	 */
	public void deleteInvalidFileMigrations()throws SecurityException {

		SQLiteDatabase db = null;
		try {
			String countQuery = "DELETE FROM "+TABLE_FILEMIGRATIONS+" WHERE status= '-1'";
			db = this.getWritableDatabase();

			Cursor cursor = db.rawQuery(countQuery, null);

			Log.i(TABLE_FILEMIGRATIONS, cursor.getCount()+"<--");
			cursor.close();
		}catch(Exception e)
		{
			throw new SecurityException(e.getMessage(),e);
		}
		finally{
			if (db != null) db.close();
		}
	}

}
