/*
 * Keeps a one-row SQLite table of settings and mirrors each column in a public static field, so
 * other code can read current values without a query. onCreate builds the table and inserts one
 * row of defaults. getInfo copies the stored row into the statics. Each setter first assigns its
 * static and then updates the row whose _ID is 1. The statics hold Java defaults (null or 0) until
 * getInfo runs, so it should be called after construction and before they are read.
 */
package com.velvanor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class Database extends SQLiteOpenHelper  {

	private static final String TAG = "Database";
	/**
	 * Passed to SQLiteOpenHelper; raising it would route existing databases through onUpgrade,
	 * which does nothing, so the table would keep its current shape.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "InfoDB";
	private static final String TABLE_NAME = "CarInfo";

	private String DATABASE_PATH = null;
	/**
	 * Static, so each new Database replaces the context held here; the last constructed instance
	 * wins.
	 */
	private static Context mContext;

	/**
	 * These statics are shared by every instance. getInfo fills them all from storage, and each
	 * setter overwrites its own before writing to the table.
	 */
	public static String BDAddr;
	public static String BDName;
	public static String Language;
	public static int SleepMode;
	public static int Engineer;
	public static int FHPres;
	public static int FLPres;
	public static String PresU;
	public static int RHPres;
	public static int RLPres;
	public static int RTemp;
	public static int FTemp;
	public static String TempU;
	public static int Alert;
	public static int Notification;

	private static final boolean DEBUG = false;

	public Database(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order here fixes the positions getInfo reads by index: _id is 0, BDAddr 1,
		// BDName 2, and so on up to Notification at 15. Inserting or reordering a column shifts
		// every later index in getInfo.
		String CREATE_TABLE =
				"CREATE TABLE " + TABLE_NAME + " (" +
						BaseColumns._ID           + " INTEGER PRIMARY KEY,"	+
						CarInfoTable.BDAddr       + " TEXT,"	+
						CarInfoTable.BDName       + " TEXT,"	+
						CarInfoTable.Language     + " TEXT,"	+
						CarInfoTable.SleepMode    + " INTEGER,"	+
						CarInfoTable.Engineer     + " INTEGER,"	+
						CarInfoTable.FHPres       + " INTEGER,"	+
						CarInfoTable.FLPres       + " INTEGER,"	+
						CarInfoTable.PresU        + " TEXT,"	+
						CarInfoTable.RHPres       + " INTEGER,"	+
						CarInfoTable.RLPres       + " INTEGER,"	+
						CarInfoTable.RTemp        + " INTEGER,"	+
						CarInfoTable.FTemp        + " INTEGER,"	+
						CarInfoTable.TempU        + " TEXT,"	+
						CarInfoTable.Alert        + " INTEGER,"	+
						CarInfoTable.Notification + " INTEGER"	+
						");";
		db.execSQL(CREATE_TABLE);

		// _ID is left out, so SQLite assigns the row id; in a freshly created table the first row
		// gets 1, which is the id every setter's update targets.
		String INIT_TABLE = "INSERT INTO " + TABLE_NAME + " ("
				+ CarInfoTable.BDAddr         + ","
				+ CarInfoTable.BDName         + ","
				+ CarInfoTable.Language       + ","
				+ CarInfoTable.SleepMode      + ","
				+ CarInfoTable.Engineer       + ","
				+ CarInfoTable.FHPres         + ","
				+ CarInfoTable.FLPres         + ","
				+ CarInfoTable.PresU          + ","
				+ CarInfoTable.RHPres         + ","
				+ CarInfoTable.RLPres         + ","
				+ CarInfoTable.RTemp          + ","
				+ CarInfoTable.FTemp          + ","
				+ CarInfoTable.TempU          + ","
				+ CarInfoTable.Alert          + ","
				+ CarInfoTable.Notification
				+ ") "
				+ "VALUES ('','','JP',0,0,174,101,'Bar',174,101,90,90,'°C',0,0)";
		// Runs only when the database file is first created, so the defaults apply once: empty
		// address and name, language JP, 174 and 101 for both high and low pressure pairs in Bar,
		// 90 for both temperatures in °C, and 0 for the remaining flags.
		db.execSQL(INIT_TABLE);
	}

	/**
	 * Empty, so a version change neither migrates nor recreates the table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Reads every row with select * and copies columns by position, so the order in onCreate must
	 * match. If the table has more than one row, each one overwrites the statics and the last
	 * one's values remain. On an empty table the loop never runs and the statics keep their
	 * previous values. Cursor and handle are closed before returning.
	 */
	public void getInfo() {
		SQLiteDatabase db3 = this.getWritableDatabase();
		Cursor cs = db3.rawQuery("select  * from CarInfo", null);
		if (cs.moveToFirst()) {
			do {
				//primary key : _id
				BDAddr       = cs.getString(1);
				BDName       = cs.getString(2);
				Language     = cs.getString(3);
				SleepMode    = cs.getInt(4);
				Engineer     = cs.getInt(5);
				FHPres       = cs.getInt(6);
				FLPres       = cs.getInt(7);
				PresU        = cs.getString(8);
				RHPres       = cs.getInt(9);
				RLPres       = cs.getInt(10);
				RTemp        = cs.getInt(11);
				FTemp        = cs.getInt(12);
				TempU        = cs.getString(13);
				Alert        = cs.getInt(14);
				Notification = cs.getInt(15);

			} while (cs.moveToNext());
		}
		cs.close();
		db3.close();

		return;
	}

	public void setBDAddr(String address, String name) {
		BDAddr =address;
		BDName =name;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CarInfoTable.BDAddr, address);
		values.put(CarInfoTable.BDName, name);
		// The update matches only _ID 1. If that row is absent nothing is stored, while the
		// statics above already hold the new values for this process.
		db.update(TABLE_NAME, values, "_ID=" + 1, null);
		db.close();

		return;
	}

	public void setLanguage(String language) {
		Language =language;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CarInfoTable.Language, language);
		db.update(TABLE_NAME, values, "_ID=" + 1, null);
		db.close();

		return;
	}

	public void setSleepMode(int sleepmode) {
		SleepMode =sleepmode;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CarInfoTable.SleepMode, sleepmode);
		db.update(TABLE_NAME, values, "_ID=" + 1, null);
		db.close();

		return;
	}

	public void setEngineer(int engineer) {
		Engineer =engineer;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CarInfoTable.Engineer, engineer);
		db.update(TABLE_NAME, values, "_ID=" + 1, null);
		db.close();

		return;
	}

	/**
	 * Location 0 selects the front field and column; any other value selects the rear. For
	 * example, setHPres(1, 180) sets RHPres and its column to 180, and so would location -1.
	 */
	public void setHPres(int location, int value) {
		if (location == 0) FHPres =value;
		else               RHPres =value;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		if (location == 0) values.put(CarInfoTable.FHPres, value);
		else               values.put(CarInfoTable.RHPres, value);
		db.update(TABLE_NAME, values, "_ID=" + 1, null);
		db.close();

		return;
	}

	/**
	 * Same front and rear selection as setHPres: 0 means FLPres, anything else means RLPres.
	 */
	public void setLPres(int location, int value) {
		if (location == 0) FLPres =value;
		else               RLPres =value;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		if (location == 0) values.put(CarInfoTable.FLPres, value);
		else               values.put(CarInfoTable.RLPres, value);
		db.update(TABLE_NAME, values, "_ID=" + 1, null);
		db.close();

		return;
	}

	public void setPresU(String presu) {
		PresU =presu;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CarInfoTable.PresU, presu);
		db.update(TABLE_NAME, values, "_ID=" + 1, null);
		db.close();

		return;
	}

	/**
	 * Location 0 writes FTemp; any other value writes RTemp.
	 */
	public void setTemp(int location, int value) {
		if (location == 0) FTemp =value;
		else               RTemp =value;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		if (location == 0) values.put(CarInfoTable.FTemp, value);
		else               values.put(CarInfoTable.RTemp, value);
		db.update(TABLE_NAME, values, "_ID=" + 1, null);
		db.close();

		return;
	}

	public void setTempU(String tempu) {
		TempU =tempu;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CarInfoTable.TempU, tempu);
		db.update(TABLE_NAME, values, "_ID=" + 1, null);
		db.close();

		return;
	}

	public void setAlert(int alert) {
		Alert =alert;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CarInfoTable.Alert, alert);
		db.update(TABLE_NAME, values, "_ID=" + 1, null);
		db.close();

		return;
	}

	public void setNotification(int notification) {
		Notification =notification;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CarInfoTable.Notification, notification);
		db.update(TABLE_NAME, values, "_ID=" + 1, null);
		db.close();

		return;
	}

	/**
	 * Column names used by onCreate and every setter; BaseColumns supplies the _ID key, which
	 * getInfo reads as index 0.
	 */
	public static class CarInfoTable implements BaseColumns {
		public static final String BDAddr         = "BDAddr";
		public static final String BDName         = "BDName";
		public static final String Language       = "Language";
		public static final String SleepMode      = "SleepMode";
		public static final String Engineer       = "Engineer";
		public static final String FHPres         = "FHPres";
		public static final String FLPres         = "FLPres";
		public static final String PresU          = "PresU";
		public static final String RHPres         = "RHPres";
		public static final String RLPres         = "RLPres";
		public static final String RTemp          = "RTemp";
		public static final String FTemp          = "FTemp";
		public static final String TempU          = "TempU";
		public static final String Alert          = "Alert";
		public static final String Notification   = "Notification";
	}
}
