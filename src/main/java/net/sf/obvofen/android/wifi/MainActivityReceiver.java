package net.sf.obvofen.android.wifi;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.Date;
import java.util.List;

import net.sf.obvofen.android.wifi.model.DataStore;
import net.sf.obvofen.android.wifi.model.Network;

/**
 * Broadcast receiver for Wi-Fi scan results.
 * <p>
 * The scan results are stored in the database, and the main activity view is updated afterwards.
 * 
 * @see MainActivity
 */
public class MainActivityReceiver extends BroadcastReceiver {
	private MainActivity mMainActivity;		// link to the main activity
	private boolean mHaveFatalError;		// whether to show a fatal Wi-Fi error
	
	/**
	 * The parameterized constructor assigns a reference to the caller (the main activity, namely)
	 * to a reference variable.
	 * 
	 * @param caller the reference to the main activity
	 */
	public MainActivityReceiver(MainActivity caller) {
		mMainActivity = caller;
	}
	
	/**
	 * Check Wi-Fi scan results and save them into relational database.
	 * <p>
	 * The entire receiver is embedded into a try block to deal with exceptions. 
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The flag is reset for each broadcast, so one failed scan does not mark later scans as
		// failed.
		mHaveFatalError = false;
		
		try {
			List<ScanResult> results = mMainActivity.getScanResults();
			
			DataStore store = null;
			try {
				store = new DataStore(context);
				// The table is emptied before inserting, so the database only ever holds the
				// networks of the latest scan.
				store.clearNetworks();
				// A single timestamp is shared by every result of this scan.
				long timestamp = new Date().getTime();
				for (ScanResult res : results) {
					// Prepare result to be stored in the database
					int freq = res.frequency;
					ContentValues values = new ContentValues();
					values.put(Network.TIMESTAMP, timestamp);
					values.put(Network.SSID, res.SSID);
					values.put(Network.BSSID, res.BSSID);
					values.put(Network.FREQUENCY, freq);
					values.put(Network.CHANNEL, Utils.getChannel(freq));
					values.put(Network.LEVEL, res.level);
					// Maps the dBm level into 5 buckets, giving a meter value from 0 to 4.
					values.put(Network.METER, WifiManager.calculateSignalLevel(res.level, 5));
					values.put(Network.SECURED, isSecure(res.capabilities));
					values.put(Network.CAPABILITIES, res.capabilities);
					store.create(Network.TABLE_NAME, values);
				}
			} finally {
				// The store is closed even when an insert throws. The exception still reaches the
				// outer catch.
				if (store != null) {
					store.close();
				}
			}
		} catch (Exception e) {
			// Any failure, including a null result list, takes the fatal error path in updateView.
			// That stops scanning and shows the Wi-Fi dialog.
			mHaveFatalError = true;
		}

		// Update view according to success/failure of the scan
		mMainActivity.updateView(mHaveFatalError);
	}
	
	/**
	 * Check security capabilities of a given Wi-Fi network: true if at least one of the
	 * well-known methods "PSK", "EAP", or "WEP" appears in the capabilities String of the
	 * given result.
	 * 
	 * @param capabilities network capabilities String as given in {@linkplain ScanResult}
	 * @return 1 if any security mode is found, 0 otherwise
	 */
	private int isSecure(String capabilities) {
		return (capabilities.contains("PSK") || capabilities.contains("WEP") || capabilities.contains("EAP")) ? 1 : 0;
	}
}
