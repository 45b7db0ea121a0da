/*
 * Stores and reads Audit objects in the audit table, mapping each row's six columns to an Audit's
 * fields. Each public method opens the database itself and closes it in finally, so no handle is
 * held between calls. Reads, updates and deletes that take an Audit select rows by its device id
 * alone. The table's id column is only read back, never written.
 */
package com.soldevia.security.db.dbhandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.soldevia.security.db.dao.Audit;

import java.util.ArrayList;
import java.util.List;

public class AuditHandler extends SQLiteOpenHelper {
	 
 
    private static final String TABLE_AUDIT = "audit";
	private static final String AUDIT_ID = "id";
	private static final String CONTEXT = "context";
	private static final String DEVICEID = "deviceId";
	private static final String IMEI = "imei";
	private static final String IP = "ip";
	private static final String DATE = "auditdate";
	
    public AuditHandler(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The factory argument is dropped and null is passed instead, while the name and version
		// are the caller's.
		super(context, name, null, version);		
		// velvinor.db gets all its tables, whichever handler opens it first.
		new DataBaseHandler(context).openDataBase();
	}



	@Override
    public void onCreate(SQLiteDatabase db) {
		// If the table already exists, for example when DataBaseHandler created it first, the
		// failing CREATE is only logged and the table is left as it was.
		try{
		String CREATE_AUDIT_TABLE = "CREATE TABLE audit("
		+ AUDIT_ID + " INTEGER PRIMARY KEY ,"
		+ CONTEXT + " varchar(" + 300 + "), "
		+ IMEI + " varchar(" + 30 + "), "
		+ DEVICEID + " varchar(" + 30 + "), "
		+ IP + " varchar(" + 30 + "), "
		+ DATE + " varchar(" + 30 + ") "
		+ ")";
        db.execSQL(CREATE_AUDIT_TABLE);
		}
		catch(SQLException e){
			Log.d("audit", e.getMessage(), e);
		}
	}


	
	/**
	 * Re-running onCreate on an existing table hits the caught CREATE failure, so an upgrade
	 * leaves the schema unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Create tables again
		onCreate(db);
		
	}

	  /**
	   * No id is put, so SQLite assigns the INTEGER PRIMARY KEY and whatever audit_id the object
	   * holds is ignored. Exceptions are logged, not rethrown, so the caller gets no sign of a
	   * failed write.
	   */
	  public void audit(Audit audit) {
		    SQLiteDatabase db = null;
		    try{
			  db = this.getWritableDatabase();
		 
			// 2. create ContentValues to add key "column"/value
			ContentValues values = new ContentValues();
			values.put(DATE, audit.getDate());
			values.put(DEVICEID, audit.getDeviceId());
			values.put(CONTEXT, audit.getContext());
			values.put(IP, audit.getIp());
			values.put(IMEI, audit.getImei());
			db.insert(TABLE_AUDIT, // table
			        null, //nullColumnHack
			        values); // key/value -> keys = column names/ values = column values
			
		    }catch(Exception e){
			  Log.d("audit", e.getMessage(), e);
			  
		  }finally{
			  db.close(); 
		  }
		  
		  
		  }
		  public List<Audit> getAllAudits() {
			  
			    List<Audit> auditList = new ArrayList<Audit>();
			    String selectQuery = "SELECT  * FROM " + TABLE_AUDIT;
			    SQLiteDatabase db = null;
			    Cursor cursor = null;
			    try{
			    	db = this.getWritableDatabase();
				    cursor = db.rawQuery(selectQuery, null);
				    if (cursor.moveToFirst()) {
				        do {
				            Audit audit = new Audit();
				            // Indexes 0 to 5 follow the column order of the CREATE TABLE: id,
				            // context, imei, deviceId, ip, auditdate. The id comes back as text
				            // and is parsed.
				            audit.setAudit_id(Integer.parseInt(cursor.getString(0)));
				            audit.setContext(cursor.getString(1));
				            audit.setImei(cursor.getString(2));
				            audit.setDeviceId(cursor.getString(3));
				            audit.setIp(cursor.getString(4));
				            audit.setDate(cursor.getString(5));
				  
				            auditList.add(audit);
				        } while (cursor.moveToNext());
				    }
			    }
			    catch(NumberFormatException e){
			    	 Log.d("audit", e.getMessage(), e);
			    }
			    finally{
			    	cursor.close();
			    	db.close();
			    }
			    return auditList;
			}
		  
		  /**
		   * Returns every row whose deviceId equals the given Audit's, ignoring its other fields.
		   * The explicit column list fixes indexes 0 to 5 whatever the table's column order.
		   */
		  public List<Audit> getAudit(Audit audit) {
			    List<Audit> auditList= new ArrayList<Audit>();
			    SQLiteDatabase db = null;
			    Cursor cursor = null;
			    try{ 
			    	db = this.getWritableDatabase();
					 cursor =
								db.query(TABLE_AUDIT, // a. table
								new String[] { AUDIT_ID, CONTEXT, IMEI, DEVICEID, IP, DATE}, // b. column names
								 DEVICEID+"=?", // c. selections 
								    new String[] { String.valueOf(audit.getDeviceId()) }, // d. selections args
								    null, // e. group by
								    null, // f. having
								    null, // g. order by
								    null); // h. limit
					 
					 	 if (cursor.moveToFirst()) {
						 do {
				            Audit matchingAudit = new Audit();
				            matchingAudit.setAudit_id(Integer.parseInt(cursor.getString(0)));
				            matchingAudit.setContext(cursor.getString(1));
				            matchingAudit.setImei(cursor.getString(2));
				            matchingAudit.setDeviceId(cursor.getString(3));
				            matchingAudit.setIp(cursor.getString(4));
				            matchingAudit.setDate(cursor.getString(5));
				  
				            auditList.add(matchingAudit);
				        } while (cursor.moveToNext());
					 }
			    }
			    catch(NumberFormatException e){
			    	 Log.d("audit", e.getMessage(), e);
			    }
			    finally{
			    	cursor.close();
			    	db.close();
			    }
			    
			 
			    
			    return auditList;
		  }
		  /**
		   * Writes the same five values into every row with this device id, so several matching
		   * rows end up identical apart from their id. Returns the affected row count, or 0 if
		   * none matched or the update threw.
		   */
		  public int updateAudit(Audit audit) {
			    int rows= 0;
			    SQLiteDatabase db = null;
			    try{
			    	 db = this.getWritableDatabase();
					 
					// 2. create ContentValues to add key "column"/value
					ContentValues values = new ContentValues();
					// The id is not put: each row keeps its own primary key.
					values.put(CONTEXT, audit.getContext()); 
					values.put(IMEI, audit.getImei());
					values.put(DEVICEID, audit.getDeviceId());
					values.put(IP, audit.getIp());
					values.put(DATE, audit.getDate());
					
			 
					// 3. updating row
					rows = db.update(TABLE_AUDIT, //table
							values, // column/value
							DEVICEID+" = ?", // selections
					        new String[] { String.valueOf(audit.getDeviceId()) }); //selection args
			    }
			    catch(Exception e){
			    	Log.d("audit", e.getMessage(), e);
			    }
			    finally{
			    	 db.close();
			    }
			    
			    return rows;
		  }
		  
		  /**
		   * Removes every row for the device id, not just one, and a failure is logged and
		   * swallowed.
		   */
		  public void deleteAudit(Audit audit) {
			    SQLiteDatabase db = null;
			    try{
			    	db = this.getWritableDatabase();
    
			    	db.delete(TABLE_AUDIT, //table name
			        DEVICEID + " = ?",  // selections
			        new String[] { String.valueOf(audit.getDeviceId()) }); //selections args
			    }
			    catch(Exception e){
			    	Log.d("audit", e.getMessage(), e);
			    }
			    finally{
			    	db.close();
			    }
			    
			  }
		  /**
		   * Empties the table with a plain DELETE. A failure is printed to standard error rather
		   * than logged under the audit tag.
		   */
		  public void deleteAllAudits() {
			    SQLiteDatabase db = null;
				try {
					String countQuery = "DELETE FROM " + TABLE_AUDIT;
					db = this.getReadableDatabase();
					db.execSQL(countQuery);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					db.close();
				}
			  }
	
}
