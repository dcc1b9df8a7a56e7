/*
 * Wraps one SQLite database of five tables that share a two-column schema: an integer key _lv and
 * an integer step. Each table has its own insert, delete, get-all, get-one and update method,
 * numbered 1 to 5 in table order. Callers construct the adapter, call open() to obtain the
 * writable database before any other method, and call close() afterwards. The nested helper
 * creates all five tables when the database file is first made. It drops and recreates them when
 * DATABASE_VERSION rises.
 */
package daldenix.touchgrid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBadapter {

	/////////////////////////////////////////////////////////////////////
	//	Constants & Data
	/////////////////////////////////////////////////////////////////////
	// For logging:
	private static final String TAG = "DBAdapter";

	// DB Fields
	public static final String KEY_LV = "_lv";
	public static final String KEY_STEP = "step";

	// DB info: its name, and the tables we are using.
	private static final String DATABASE_NAME = "TouchGrid";

	/**
	 * The table numbered N here is the one that every method ending in N reads or writes: 1
	 * FreeMode, 2 Challenge, 3 TimeTrial, 4 Mission, 5 Setting.
	 */
	private static final String DATABASE_TABLE1 = "FreeMode";
	private static final String DATABASE_TABLE2 = "Challenge";
	private static final String DATABASE_TABLE3 = "TimeTrial";
	private static final String DATABASE_TABLE4 = "Mission";
	private static final String DATABASE_TABLE5 = "Setting";


	// Track DB version if a new version of your app changes the format.
	private static final int DATABASE_VERSION = 1;

	/**
	 * Since _lv is the primary key, each table holds at most one step value per _lv.
	 */
	private static final String DATABASE_CREATE1 =
			"create table FreeMode (_lv integer primary key, "
					+ "step integer not null);"
					;
	private static final String DATABASE_CREATE2 =
			"create table Challenge (_lv integer primary key, "
					+ "step integer not null);"
					;
	private static final String DATABASE_CREATE3 =
			"create table TimeTrial (_lv integer primary key, "
					+ "step integer not null);"
					;
	private static final String DATABASE_CREATE4 =
			"create table Mission (_lv integer primary key, "
					+ "step integer not null);"
					;
	private static final String DATABASE_CREATE5 =
			"create table Setting (_lv integer primary key, "
					+ "step integer not null);"
					;

	// Context of application who uses us.
	private final Context context; 
	/**
	 * db stays null until open() runs, and every data method dereferences it.
	 */
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;


	/////////////////////////////////////////////////////////////////////
	//	Public methods:
	/////////////////////////////////////////////////////////////////////

	public DBadapter(Context ctx) 
	{
		this.context = ctx;
		// Creating the helper does not touch the database file; that happens in open().
		DBHelper = new DatabaseHelper(context);
	}

	//---opens the database---
	public DBadapter open() throws SQLException 
	{
		// Creates the file and runs onCreate on first use, or runs onUpgrade when the stored
		// version is lower than DATABASE_VERSION.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	//---closes the database---    
	public void close() 
	{
		// Closes the database the helper opened; db must not be used again until open() is called.
		DBHelper.close();
	}

	public long insertTitle1(int lv, int step)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LV, lv);
		initialValues.put(KEY_STEP, step);
		// SQLiteDatabase.insert returns the new row id, or -1 on error, such as when the _lv
		// already exists.
		return db.insert(DATABASE_TABLE1, null, initialValues);
	}

	public long insertTitle2(int lv, int step)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LV, lv);
		initialValues.put(KEY_STEP, step);
		return db.insert(DATABASE_TABLE2, null, initialValues);
	}

	public long insertTitle3(int lv, int step)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LV, lv);
		initialValues.put(KEY_STEP, step);
		return db.insert(DATABASE_TABLE3, null, initialValues);
	}

	public long insertTitle4(int lv, int step)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LV, lv);
		initialValues.put(KEY_STEP, step);
		return db.insert(DATABASE_TABLE4, null, initialValues);
	}

	public long insertTitle5(int lv, int step)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LV, lv);
		initialValues.put(KEY_STEP, step);
		return db.insert(DATABASE_TABLE5, null, initialValues);
	}

	
	//---deletes a particular title---
	public boolean deleteTitle1(long rowId) 
	{
		// The key is concatenated into the WHERE clause, and the method returns true only if at
		// least one row was removed.
		return db.delete(DATABASE_TABLE1, KEY_LV + 
				"=" + rowId, null) > 0;
	}

	//---deletes a particular title---
	public boolean deleteTitle2(long rowId) 
	{
		return db.delete(DATABASE_TABLE2, KEY_LV + 
				"=" + rowId, null) > 0;
	}
	
	//---deletes a particular title---
	public boolean deleteTitle3(long rowId) 
	{
		return db.delete(DATABASE_TABLE3, KEY_LV + 
				"=" + rowId, null) > 0;
	}
	
	//---deletes a particular title---
	public boolean deleteTitle4(long rowId) 
	{
		return db.delete(DATABASE_TABLE4, KEY_LV + 
				"=" + rowId, null) > 0;
	}
	
	//---deletes a particular title---
	public boolean deleteTitle5(long rowId) 
	{
		return db.delete(DATABASE_TABLE5, KEY_LV + 
				"=" + rowId, null) > 0;
	}

	//---retrieves all the titles---
	public Cursor getAllTitles1() 
	{
		// Returns all rows and both columns, with no filter or ordering; the caller closes the
		// cursor.
		return db.query(DATABASE_TABLE1, new String[] {
				KEY_LV, 
				KEY_STEP
				}, 
				null, 
				null, 
				null, 
				null, 
				null);
	}
	
	//---retrieves all the titles---
	public Cursor getAllTitles2() 
	{
		return db.query(DATABASE_TABLE2, new String[] {
				KEY_LV, 
				KEY_STEP
				}, 
				null, 
				null, 
				null, 
				null, 
				null);
	}
	
	//---retrieves all the titles---
	public Cursor getAllTitles3() 
	{
		return db.query(DATABASE_TABLE3, new String[] {
				KEY_LV, 
				KEY_STEP
				}, 
				null, 
				null, 
				null, 
				null, 
				null);
	}
	
	//---retrieves all the titles---
	public Cursor getAllTitles4() 
	{
		return db.query(DATABASE_TABLE4, new String[] {
				KEY_LV, 
				KEY_STEP
				}, 
				null, 
				null, 
				null, 
				null, 
				null);
	}
	
	//---retrieves all the titles---
	public Cursor getAllTitles5() 
	{
		return db.query(DATABASE_TABLE5, new String[] {
				KEY_LV, 
				KEY_STEP
				}, 
				null, 
				null, 
				null, 
				null, 
				null);
	}

	//---retrieves a particular title---
	public Cursor getTitle1(long rowId) throws SQLException 
	{
		// Distinct query for one _lv. The cursor is placed on its first row if there is one, and
		// an empty result still returns a cursor with zero rows.
		Cursor mCursor =
				db.query(true, DATABASE_TABLE1, new String[] {
						KEY_LV,
						KEY_STEP
						}, 
						KEY_LV + "=" + rowId, 
						null,
						null, 
						null, 
						null, 
						null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	//---retrieves a particular title---
	public Cursor getTitle2(long rowId) throws SQLException 
	{
		Log.d("WelcomeView", "11");
		Cursor mCursor = null;
		// Unlike the other getters, this one swallows any exception from the query and returns
		// null, so callers must handle a null cursor.
		try	{
			mCursor = db.query(true, DATABASE_TABLE2, new String[] {
							KEY_LV,
							KEY_STEP
							}, 
							KEY_LV + "=" + rowId, 
							null,
							null, 
							null, 
							null, 
							null);
		} catch(Exception e) {}
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	//---retrieves a particular title---
	public Cursor getTitle3(long rowId) throws SQLException 
	{
		Cursor mCursor =
				db.query(true, DATABASE_TABLE3, new String[] {
						KEY_LV,
						KEY_STEP
						}, 
						KEY_LV + "=" + rowId, 
						null,
						null, 
						null, 
						null, 
						null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	//---retrieves a particular title---
	public Cursor getTitle4(long rowId) throws SQLException 
	{
		Cursor mCursor =
				db.query(true, DATABASE_TABLE4, new String[] {
						KEY_LV,
						KEY_STEP
						}, 
						KEY_LV + "=" + rowId, 
						null,
						null, 
						null, 
						null, 
						null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	//---retrieves a particular title---
	public Cursor getTitle5(long rowId) throws SQLException 
	{
		Cursor mCursor =
				db.query(true, DATABASE_TABLE5, new String[] {
						KEY_LV,
						KEY_STEP
						}, 
						KEY_LV + "=" + rowId, 
						null,
						null, 
						null, 
						null, 
						null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	//---updates a title---
	public boolean updateTitle1(int lv, int step) 
	{
		ContentValues args = new ContentValues();
		args.put(KEY_LV, lv);
		args.put(KEY_STEP, step);
		// Rewrites step for the row whose _lv matches. Nothing is inserted when no row matches,
		// and the result is then false.
		return db.update(DATABASE_TABLE1, args, 
				KEY_LV + "=" + lv, null) > 0;
	}

	//---updates a title---
	public boolean updateTitle2(int lv, int step) 
	{
		ContentValues args = new ContentValues();
		args.put(KEY_LV, lv);
		args.put(KEY_STEP, step);
		return db.update(DATABASE_TABLE2, args, 
				KEY_LV + "=" + lv, null) > 0;
	}
	
	//---updates a title---
	public boolean updateTitle3(int lv, int step) 
	{
		ContentValues args = new ContentValues();
		args.put(KEY_LV, lv);
		args.put(KEY_STEP, step);
		return db.update(DATABASE_TABLE3, args, 
				KEY_LV + "=" + lv, null) > 0;
	}

	//---updates a title---
	public boolean updateTitle4(int lv, int step) 
	{
		ContentValues args = new ContentValues();
		args.put(KEY_LV, lv);
		args.put(KEY_STEP, step);
		return db.update(DATABASE_TABLE4, args, 
				KEY_LV + "=" + lv, null) > 0;
	}
	
	//---updates a title---
	public boolean updateTitle5(int lv, int step) 
	{
		ContentValues args = new ContentValues();
		args.put(KEY_LV, lv);
		args.put(KEY_STEP, step);
		return db.update(DATABASE_TABLE5, args, 
				KEY_LV + "=" + lv, null) > 0;
	}

	//---delete table---
	public void deleteTable() 
	{
		// Drops only the FreeMode table. onCreate runs only for a new database file and onUpgrade
		// only on a version rise, so the table stays absent until one of those happens.
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE1 + ";");
	}

	
	private static class DatabaseHelper extends SQLiteOpenHelper{
		DatabaseHelper(Context context){
			// A null factory selects the default cursor factory, and DATABASE_VERSION decides when
			// onUpgrade runs.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			// Runs once, when the database file is created, and creates the five tables in order.
			db.execSQL(DATABASE_CREATE1);
			db.execSQL(DATABASE_CREATE2);
			db.execSQL(DATABASE_CREATE3);
			db.execSQL(DATABASE_CREATE4);
			db.execSQL(DATABASE_CREATE5);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// Destroy old database:
			for (String table : new String[] {DATABASE_TABLE1, DATABASE_TABLE2, DATABASE_TABLE3, DATABASE_TABLE4, DATABASE_TABLE5})
				db.execSQL("DROP TABLE IF EXISTS " + table + ";");

			// Recreate new database:
			onCreate(db);
		}        
	}	
}
