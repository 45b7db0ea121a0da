/*
 * AuditHandler and FileMigrationHandler both call openDataBase from their constructors, so
 * velvinor.db and its tables exist before either helper runs its own queries.
 */
package com.soldevia.security.db.dbhandler;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns velvinor.db at version 1 and creates the audit, retailerKeys and filemigrations tables
 * together.
 */
public class DataBaseHandler extends SQLiteOpenHelper{

	/**
	 * Raising the version would run onUpgrade, which only repeats onCreate; on existing tables the
	 * first CREATE fails and is swallowed, so nothing changes.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_NAME = "velvinor.db";

	private static final String TABLE_AUDIT = "audit";
	private static final String AUDIT_ID = "id";
	private static final String CONTEXT = "context";
	private static final String DEVICEID = "deviceId";
	private static final String IMEI = "imei";
	private static final String IP = "ip";
	private static final String DATE = "auditdate";

	private static final String TABLE_RETAILERKEY= "retailerKeys";
	private static final String RETAILERKEY = "identifierValue";
	private static final String RETAILER_ID = "id";
	private static final String IDENTIFIER = "identifier";


	private static final String TABLE_FILEMIGRATIONS = "filemigrations";
	private static final String FILEPATH = "filePath";
	private static final String FILEMIGRATE_DATE = "createdDate";
	private static final String FILEMIGRATE_ID = "id";
	private static final String STATUS = "status";

	/**
	 * Same column name as FILEMIGRATE_DATE. Both tables call it createdDate.
	 */
	private static final String RETAILER_DATE = "createdDate";

	/**
	 * SQLite gives varchar(n) columns TEXT affinity and does not enforce n, so these lengths do
	 * not limit the stored values.
	 */
	private static final String CREATE_AUDIT_TABLE = "CREATE TABLE audit("
			+ AUDIT_ID + " INTEGER PRIMARY KEY ,"
			+ CONTEXT + " varchar(" + 300 + "), "
			+ IMEI + " varchar(" + 30 + "), "
			+ DEVICEID + " varchar(" + 30 + "), "
			+ IP + " varchar(" + 30 + "), "
			+ DATE + " varchar(" + 30 + ") "
			+ ")";


	private static final String CREATE_RETAILER_TABLE = "CREATE TABLE retailerKeys("
			+ RETAILER_ID + " INTEGER PRIMARY KEY ,"
			+ RETAILERKEY + " varchar(" + 50 + "), "
			+ RETAILER_DATE +" varchar(" + 30 + "),"
			+ IDENTIFIER+" varchar(" + 15 + ")"
			+ ")";


	private static final String CREATE_FILEMIGRATE_TABLE = "CREATE TABLE filemigrations("
			+ FILEMIGRATE_ID + " INTEGER PRIMARY KEY ,"
			+ FILEPATH + " varchar(" + 500 + "), "
			+ STATUS + " varchar(" + 10 + "), "
			+ FILEMIGRATE_DATE + " varchar(" + 30 + ") "
			+ ")";


	public DataBaseHandler(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The statements run in order inside one try, so if creating audit throws, retailerKeys
		// and filemigrations are not created either.
		try{
			db.execSQL(CREATE_AUDIT_TABLE);
			db.execSQL(CREATE_RETAILER_TABLE);
			db.execSQL(CREATE_FILEMIGRATE_TABLE);
		}
		catch(SQLException e){
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Create tables again
		onCreate(db);

	}

	/**
	 * Getting a writable database makes SQLiteOpenHelper create the file and run onCreate or
	 * onUpgrade when needed. The handle is closed at once because only that side effect is wanted.
	 */
	public void openDataBase(){
		SQLiteDatabase db = this.getWritableDatabase();
		db.close();
		
	}
}
