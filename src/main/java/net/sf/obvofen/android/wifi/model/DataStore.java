/*
 * Keeps scanned Wi-Fi networks in a local SQLite database and reads them back in two forms.
 * Network supplies the table schema, the column names and the row mapping. The generic create,
 * update and delete calls each open the writable database and pass straight through to
 * SQLiteDatabase. getNetworkList builds a filtered, sorted query and turns every row into a
 * Network, while getNetworkExportString flattens the whole table into quoted CSV text that
 * FileExporter can write to disk. SQLiteOpenHelper opens the database lazily on the first read or
 * write, and that is also when the table is created.
 */
package net.sf.obvofen.android.wifi.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import net.sf.obvofen.android.wifi.Utils;

public class DataStore extends SQLiteOpenHelper {
	
	public final static String DB_NAME = "wifi_detective";
	public final static int DB_VERSION = 1;
	
	public DataStore(Context context) {
    	super(context, DB_NAME, null, DB_VERSION);
    }
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not yet exist, on the first getReadableDatabase or
		// getWritableDatabase call; the networks table is the only one it creates.
		db.execSQL(Network.getCreateStatement());
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Returns the new row id, or -1 if the insert fails.
	 */
	public long create(String tableName, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		
		return db.insert(tableName, null, values);
	}
	
	public int update(String tableName, ContentValues values,
			String whereClause, String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase();
		
		return db.update(tableName, values, whereClause, whereArgs);
	}
	
	public int delete(String tableName, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase();
		
		return db.delete(tableName, whereClause, whereArgs);
	}
	
	public void clearNetworks() {
		// A null where clause makes SQLiteDatabase.delete remove every row in the table.
		delete(Network.TABLE_NAME, null, null);
	}
	
	public ArrayList<Network> getNetworkList(String channel, boolean showHidden, String sort) {
		ArrayList<Network> result = new ArrayList<Network>();
		
		String stmt = String.format("select * from %s", Network.TABLE_NAME);
		
		// channel "0" means all channels
		String where = "";
		String[] args = new String[]{};
		if (!channel.equals("0")) {
			where = String.format(" where %s = ?", Network.CHANNEL);
			args = new String[]{channel};
		}
		// When hidden entries are off, only rows whose secured column is 0 are kept; the clause is
		// joined with "and" if a channel filter already exists, e.g. channel "6" gives where
		// channel = ? and secured = 0.
		if (!showHidden) where += (where.length() == 0) ?
				String.format(" where %s = 0", Network.SECURED) :
					String.format(" and %s = 0", Network.SECURED);
		
		String orderby = "";
		// Sort "1" groups by channel with the strongest level first, "2" puts the strongest level
		// first across all channels, and any other value orders by SSID.
		if (sort.equals("1")) orderby = String.format(" order by %s, %s desc, %s", 
				Network.CHANNEL, Network.LEVEL, Network.SSID);
		else if (sort.equals("2")) orderby = String.format(" order by %s desc, %s, %s", 
				Network.LEVEL, Network.CHANNEL, Network.SSID);
		else orderby = String.format(" order by %s, %s, %s desc",
				Network.SSID, Network.CHANNEL, Network.LEVEL);
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = null;
		try {
			cur = db.rawQuery(stmt + where + orderby, args);
			while (cur.moveToNext()) result.add(new Network(cur));
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		
		return result;
	}
	
	public String getNetworkExportString() {
		String result = "";
		StringBuilder tmp = new StringBuilder();
		
		String stmt = String.format("select %s, %s, %s, %s, %s, %s, %s, %s from %s order by %s",
				Network.SSID, Network.BSSID, Network.CHANNEL, 
				Network.FREQUENCY, Network.LEVEL, Network.SECURED,
				Network.CAPABILITIES, Network.TIMESTAMP, 
				Network.TABLE_NAME, Network.SSID);
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = null;
		
		try {
			tmp.append("\"SSID\",\"BSSID\",\"Channel\",\"Frequency (MHz)\",\"Band\",");
			tmp.append("\"Signal Level (dBm)\",\"Secure\",\"Capabilities\",\"Timestamp\"\r\n");
			cur = db.rawQuery(stmt, new String[]{});
			while (cur.moveToNext()) {
				tmp.append("\"");
				// A quote inside the SSID is doubled, as CSV escapes it inside a quoted field.
				tmp.append(String.valueOf(cur.getString(0)).replace("\"", "\"\""));
				tmp.append("\",\"");
				tmp.append(cur.getString(1));
				tmp.append("\",\"");
				tmp.append(String.valueOf(cur.getInt(2)));
				tmp.append("\",\"");
				int frequency = cur.getInt(3);
				tmp.append(String.valueOf(frequency));
				tmp.append("\",\"");
				// Band is not stored; it is computed from the frequency for each row.
				tmp.append(Utils.getBandString(frequency));
				tmp.append("\",\"");
				tmp.append(String.valueOf(cur.getInt(4)));
				tmp.append("\",\"");
				tmp.append((cur.getInt(5) == 1) ? "true" : "false");
				tmp.append("\",\"");
				tmp.append(cur.getString(6));
				tmp.append("\",\"");
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(cur.getLong(7));
				// Timestamps are stored as epoch milliseconds and printed in the device's default
				// locale and time zone.
				SimpleDateFormat f = new SimpleDateFormat("dd MMM yyyy HH:mm:ss z");
				tmp.append(f.format(cal.getTime()));
				tmp.append("\"\r\n");
			}
			result = tmp.toString();
		} catch (Exception e) {
			// return what was exported so far
			result = tmp.toString();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		
		return result;
	}
}
