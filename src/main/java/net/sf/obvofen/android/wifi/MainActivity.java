package net.sf.obvofen.android.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import net.sf.obvofen.android.wifi.model.DataStore;
import net.sf.obvofen.android.wifi.model.Network;
import net.sf.obvofen.android.wifi.model.NetworkListAdapter;

/**
 * Wi-Fi network list activity.
 */
public class MainActivity extends Activity {
	private Context mContext;				// the activity context
	private WifiManager mWifiManager;		// the Wi-Fi manager instance
	private boolean mHaveFatalError;		// whether to show a fatal Wi-Fi error
	private ToggleButton mScanButton;		// button to start and stop scanning
	private boolean mIsScanning;			// whether the scanner is running
	private ListView mListView;				// widget to display the network list
	private TextView mTextMessageTop;		// text message view for "no matching networks found" information
	private TextView mTextMessageBottom;	// text message view for the filter and information on hidden networks

	private Runnable mUpdateTimeTask;		// the task to start the Wi-Fi scans every given time period
	private MainActivityReceiver mReceiver;	// the broadcast receiver for Wi-Fi scan results
	private Handler mHandler;				// the handler needed to manage the Wi-Fi scan loop
	
	private SharedPreferences mPreferences;	// preferences instance
	private String mChannelFilter;			// preferences entry: channel filter ("0" for all bands)
	private boolean mShowAllNetworks;		// preferences entry: show only open networks (false) or all (true)
	private long mScanPeriod;				// preferences entry: period for scanning in ms
	private String mNetworkSortOrder;		// preferences entry: network list sort order

	private DataStore mStore;						// Wi-Fi database
	private ArrayList<Network> mNetworkList;		// Array list with all networks found
	private NetworkListAdapter mNetworkListAdapter; // Network array adapter to create list views

	/**
	 * Activity creation and initialization.
	 * <p>
	 * All UI elements for proper operation of this activity are initialized, along with the database, the
	 * preferences, the scan receiver and the periodic scan task.
	 * <p>
	 * Furthermore, the list view click listener is set so a dialog with the network details is shown
	 * for a selected network.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network);
		
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mTextMessageTop = (TextView) findViewById(R.id.networkTextMessageTop);
		mTextMessageBottom = (TextView) findViewById(R.id.networkTextMessageBottom);
		mScanButton = (ToggleButton) findViewById(R.id.networkScanButton);
		mListView = (ListView) findViewById(R.id.networkListView);
		mListView.setDividerHeight(0);

		mContext = this;
		mStore = new DataStore(this);
		
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mReceiver = new MainActivityReceiver(this);
		mHandler = new Handler();
		// The task re-posts itself on each run, so the scan loop continues until stopScanning
		// removes it. mScanPeriod is read on each run, but it changes only in onResume.
		mUpdateTimeTask = new Runnable() {
			@Override
			public void run() {
				mWifiManager.startScan();
				mHandler.postDelayed(this, mScanPeriod);
			}
		};
		
		// Scan button functionality
		mScanButton.setEnabled(false);
		// The button starts disabled and is enabled only in onResume once Wi-Fi is confirmed
		// enabled.
		mScanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mScanButton.isChecked()) {
					startScanning();
				} else {
					stopScanning();
				}
			}
		});
		
		// Show network description in dialog window
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mNetworkList, which is the list last handed to the adapter in
				// updateView.
				Network network = mNetworkList.get(position);
				String title = network.getSsid();
				String description = getNetworkDescription(network);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setCancelable(false);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle(title);
				builder.setMessage(description);
				builder.setPositiveButton(R.string.ok, null);
				
				// Show the dialog, then center the message text
				TextView message = (TextView) builder.show().findViewById(android.R.id.message);
				// The message view exists only after show(), and a dialog layout may lack it,
				// hence the null check.
				if (message != null) {
					message.setGravity(Gravity.CENTER_HORIZONTAL);
				}
			}
		});
	}
	
	/**
	 * Activity resume.
	 * <p>
	 * The error state is reset, Wi-Fi state is checked and preferences are read. The scanning state is available,
	 * but not active.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// The flag is cleared on each resume, so an earlier failure does not stop onPause from
		// cleaning up later.
		mHaveFatalError = false;
		
		try {
			// Check wi-fi state
			if ((mWifiManager == null) || !mWifiManager.isWifiEnabled()) {
				// This path leaves mHaveFatalError false, so onPause still runs stopScanning. That
				// is harmless here, because scanning has not started.
				mScanButton.setChecked(false);
				mScanButton.setEnabled(false);
				wiFiFatalError();
			} else {
				// Wi-Fi is OK
				updatePreferences();
				updateView(false);		// show content from DB.
				mScanButton.setChecked(false);
				mScanButton.setEnabled(true);
			}
		} catch (Exception e) {
			// Any failure while reading preferences or the database, such as a non-numeric scan
			// interval, marks a fatal error. onPause then skips its cleanup.
			mHaveFatalError = true;
			wiFiFatalError();
		}
	}

	/**
	 * Activity pause.
	 * <p>
	 * Stops scanning and disables the scan button, unless a fatal error is signaled.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		if (!mHaveFatalError) {
			stopScanning();
			mScanButton.setChecked(false);
			mScanButton.setEnabled(false);
		}
	}
	
	/**
	 * Activity finalization.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mStore != null) {
			mStore.close();
		}
	}
	
	/**
	 * Notify the user regarding Wi-Fi problems and close the app.
	 */
	private void wiFiFatalError() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(false);
		alert.setTitle(R.string.error);
		alert.setMessage(R.string.wifiNotAvailable);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				finish();			// exit activity
			}
		});
		alert.create().show();
	}
	
	/**
	 * Start Wi-Fi scanning.
	 * <p>
	 * Wi-Fi scans are repeatedly done in fixed time intervals preferred by the user. The screen of the
	 * device is not switched off during scanning, and the broadcast receiver handles the results.
	 */
	private void startScanning() {
		// The mIsScanning guard keeps the receiver registered at most once. unregisterReceiver
		// throws IllegalArgumentException for a receiver that is not registered, so stopScanning
		// relies on the same flag.
		if (!mIsScanning) {
			registerReceiver(mReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// One scan starts at once. The repeating task takes over after one period.
			mWifiManager.startScan();
			// Any pending task is removed first, so two scan loops never run side by side.
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.postDelayed(mUpdateTimeTask, mScanPeriod);
			mIsScanning = true;
		}
	}
	
	/**
	 * Stop Wi-Fi scanning.
	 * <p>
	 * All objects and states associated with the Wi-Fi scanning process are reset in order to enable an easy
	 * restart in different situations.
	 */
	private void stopScanning() {
		if (mIsScanning) {
			// Paired with the registration in startScanning. The flag guarantees it is called only
			// while registered.
			unregisterReceiver(mReceiver);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mHandler.removeCallbacks(mUpdateTimeTask);
			mIsScanning = false;
		}
	}
	
	/**
	 * Query scan results.
	 * <p>
	 * This method is called by the receiver of the main activity to return unfiltered scan results.
	 * 
	 * @return unfiltered scan results
	 */
	public List<ScanResult> getScanResults() {
		return mWifiManager.getScanResults();
	}
	
	/**
	 * Read the user preferences.
	 */
	private void updatePreferences() {
		String value = mPreferences.getString(PrefsActivity.SCAN_INTERVAL, "3");
		// The preference is in seconds and the handler needs milliseconds, so "3" becomes 3000. A
		// non-numeric value throws and ends in the fatal error dialog from onResume.
		mScanPeriod = Integer.valueOf(value) * 1000;
		
		mNetworkSortOrder = mPreferences.getString(PrefsActivity.SORT_ORDER, "1");
		
		mChannelFilter = mPreferences.getString(PrefsActivity.CHANNEL_FILTER, "0");
		// A value of true means all networks are shown, and false means only open ones.
		mShowAllNetworks = mPreferences.getBoolean(PrefsActivity.NETWORK_SECURITY, true);
	}

	/**
	 * Update the database view after gathering scan results and updating the relational database.
	 * <p>
	 * <ul>
	 *   <li>If a fatal error is signaled, the scanner is stopped immediately to avoid further
	 *   warnings.</li>
	 *   <li>In addition to network scanning results, message TextViews above and below the list view are used
	 *   to show information to the user on the status of the list. They are hidden normally, and visible in
	 *   some cases:
	 *   <ul>
	 *     <li>If the network list is empty, information on adjusting the channel filter is shown on top of
	 *     the list.</li>
	 *     <li>If the channel filter is active (not "0"), information on the channel used is
	 *     shown at the bottom of the list. The filter statement is enhanced if only open networks are shown.
	 *     <li>If no channel filter is used ("0"), but only open networks are shown, the user is
	 *     reminded that secured networks are hidden.</li>
	 *   </ul></li>
	 *   <li>The Wi-Fi list adapter is created in the first call if there is no adapter yet. Otherwise, the
	 *   database contents are passed to the existing adapter.</li>
	 * </ul>
	 * 
	 * @param haveError flag to signal a fatal error
	 */
	public void updateView(boolean haveError) {
		if (haveError) {
			// Reached from the scan receiver on failure. Scanning is stopped first so the failing
			// scan loop raises no further dialogs.
			stopScanning();
			mScanButton.setChecked(false);
			mScanButton.setEnabled(false);
			wiFiFatalError();
		} else {
			// The list is re-read from the database on every call, with the current filter and
			// sort preferences applied.
			mNetworkList = mStore.getNetworkList(mChannelFilter, mShowAllNetworks, mNetworkSortOrder);
			if (mNetworkListAdapter == null) {
				mNetworkListAdapter = new NetworkListAdapter(this, R.layout.network_list, R.id.networkListSsid, mNetworkList);
				mListView.setAdapter(mNetworkListAdapter);
			} else {
				mNetworkListAdapter.setData(mNetworkList);
				mNetworkListAdapter.notifyDataSetChanged();
			}

			// Top message is shown if the network list is empty
			if (mNetworkList.size() == 0) {
				mTextMessageTop.setVisibility(View.VISIBLE);
			} else {
				mTextMessageTop.setVisibility(View.GONE);
			}
			
			// Bottom message depends on combination of channel filter and network type
			if (mChannelFilter.equals("0")) {	// all frequency bands
				if (mShowAllNetworks) {
					mTextMessageBottom.setVisibility(View.GONE);
				} else {	// filter on open networks
					mTextMessageBottom.setText(getString(R.string.channelFilterMessageOpen, mChannelFilter));
					mTextMessageBottom.setVisibility(View.VISIBLE);
				}
			} else {	// frequency-based filter
				if (mShowAllNetworks) {
					mTextMessageBottom.setText(getString(R.string.channelFilterMessageFiltered, mChannelFilter));
				} else {	// filter on open networks
					mTextMessageBottom.setText(getString(R.string.channelFilterMessageFilteredOpen, mChannelFilter));
				}
				mTextMessageBottom.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Detailed list of properties of a given network.
	 * 
	 * @param network the network object to be displayed (already read from the database)
	 * @return formatted description: BSSID, channel, band, frequency, level, and capabilities (security mode)
	 */
	private String getNetworkDescription(Network network) {
		String bssid = network.getBssid();
		String channel = String.valueOf(network.getChannel());
		String band = Utils.getBandString(network.getFrequency());
		String frequency = String.valueOf(network.getFrequency());
		String level = String.valueOf(network.getLevel());
		// Brackets are stripped so each capability takes its own line. "[WPA2-PSK-CCMP][ESS]"
		// becomes "WPA2-PSK-CCMP\nESS\n".
		String capabilities = network.getCapabilities().replace("[", "").replace("]", "\n");
		
		return getString(R.string.networkDescriptionFormat, bssid, channel, band, frequency, level, capabilities);
	}
	
	/**
	 * Clear all networks from the Wi-Fi database after confirmation and update the list view.
	 */
	private void clearNetworkList() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.mainClearTitle);
		builder.setMessage(R.string.mainClearMessage);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				try {
					mStore.clearNetworks();
					updateView(false);
				} catch (Exception e) {
					Utils.longToast(mContext, R.string.databaseError);
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
	
	/**
	 * Main menu creation from XML descriptor.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.menu, menu);
        
        return true;
	}
	
	/**
	 * Enable the export menu entry only if external storage is available.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.mainMenuExport);
		// Checked each time the menu opens, because external storage can appear or disappear while
		// the app runs.
		item.setEnabled(Utils.haveExternalStorage());

		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Start the operation triggered by the menu item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		if (id == R.id.mainMenuClear) {
			clearNetworkList();
		} else if (id == R.id.mainMenuExport) {
			startActivity(new Intent(this, FileExportActivity.class));
		} else if (id == R.id.mainMenuPrefs) {
			startActivity(new Intent(this, PrefsActivity.class));
		} else if (id == R.id.mainMenuAbout) {
			startActivity(new Intent(this, AboutActivity.class));
		}
		// Returns true for every item, unknown ids included, so no other handler sees menu
		// selections.
		return true;
	}
}
