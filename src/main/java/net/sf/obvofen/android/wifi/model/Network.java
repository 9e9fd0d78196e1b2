/*
 * Describes one scanned network row: the fixed column names, the create statement for its table,
 * and a plain bean with a getter and setter for each column. DataStore runs getCreateStatement
 * when the database is built, stores beans through getValues and rebuilds them from query rows
 * with the Cursor constructor. The column constants are what tie the Java fields to the SQL table.
 */
package net.sf.obvofen.android.wifi.model;

import android.content.ContentValues;
import android.database.Cursor;

public class Network {
	
	public final static String TABLE_NAME = "networks";
	public final static String _ID = "_id";
	public final static String TIMESTAMP = "timestamp";
	public final static String SSID = "ssid";
	public final static String BSSID = "bssid";
	public final static String FREQUENCY = "frequency";
	public final static String CHANNEL = "channel";
	public final static String LEVEL = "level";
	public final static String METER = "meter";
	public final static String SECURED = "secured";
	public final static String CAPABILITIES = "capabilities";
	
	/**
	 * Builds the table definition: _id is an autoincrement primary key, ssid, bssid and
	 * capabilities are text, and every other column is an integer.
	 */
	public static String getCreateStatement() {
		return String.format("create table %s (%s integer primary key autoincrement, "
				+ "%s integer, %s text, %s text, %s integer, %s integer, %s integer, "
				+ "%s integer, %s integer, %s text);", 
				TABLE_NAME, _ID, 
				TIMESTAMP, SSID, BSSID, FREQUENCY, CHANNEL, LEVEL,
				METER, SECURED, CAPABILITIES);
	}
	
	private long id;
	/**
	 * Milliseconds since the epoch, as the CSV export reads it back.
	 */
	private long timestamp;
	private String ssid;
	private String bssid;
	private int frequency;
	private int channel;
	private int level;
	/**
	 * Signal bucket used by the list adapter's icons: 1 to 4 pick a matching icon, and any other
	 * value shows the empty signal icon.
	 */
	private int meter;
	/**
	 * Treated as a flag: 1 shows as secured in the list and as true in the export, and
	 * getNetworkList keeps only rows with 0 when hidden entries are off.
	 */
	private int secured;
	private String capabilities;
	
	public Network() { }
	
	/**
	 * Looks up each column by name, so the cursor must select all ten columns; the select * in
	 * getNetworkList does, while the export query leaves out _id and meter and could not be read
	 * this way.
	 */
	public Network(Cursor cur) {
		setId(cur.getLong(cur.getColumnIndex(_ID)));
		setTimestamp(cur.getLong(cur.getColumnIndex(TIMESTAMP)));
		setSsid(cur.getString(cur.getColumnIndex(SSID)));
		setBssid(cur.getString(cur.getColumnIndex(BSSID)));
		setFrequency(cur.getInt(cur.getColumnIndex(FREQUENCY)));
		setChannel(cur.getInt(cur.getColumnIndex(CHANNEL)));
		setLevel(cur.getInt(cur.getColumnIndex(LEVEL)));
		setMeter(cur.getInt(cur.getColumnIndex(METER)));
		setSecured(cur.getInt(cur.getColumnIndex(SECURED)));
		setCapabilities(cur.getString(cur.getColumnIndex(CAPABILITIES)));
	}
	
	/**
	 * _id is left out so that an insert lets SQLite assign the next id; the keys match the columns
	 * made by getCreateStatement.
	 */
	public ContentValues getValues() {
		ContentValues result = new ContentValues();
		
		result.put(TIMESTAMP, getTimestamp());
		result.put(SSID, getSsid());
		result.put(BSSID, getBssid());
		result.put(FREQUENCY, getFrequency());
		result.put(CHANNEL, getChannel());
		result.put(LEVEL, getLevel());
		result.put(METER, getMeter());
		result.put(SECURED, getSecured());
		result.put(CAPABILITIES, getCapabilities());
		
		return result;
	}
	
	public long getId() {
		return id;
	}
	public void setId(long value) {
		id = value;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long value) {
		timestamp = value;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String value) {
		ssid = value;
	}
	public String getBssid() {
		return bssid;
	}
	public void setBssid(String value) {
		bssid = value;
	}
	public int getFrequency() {
		return frequency;
	}
	public void setFrequency(int value) {
		frequency = value;
	}
	public int getChannel() {
		return channel;
	}
	public void setChannel(int value) {
		channel = value;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int value) {
		level = value;
	}
	public int getMeter() {
		return meter;
	}
	public void setMeter(int value) {
		meter = value;
	}
	public int getSecured() {
		return secured;
	}
	public void setSecured(int value) {
		secured = value;
	}
	public String getCapabilities() {
		return capabilities;
	}
	public void setCapabilities(String value) {
		capabilities = value;
	}
}
