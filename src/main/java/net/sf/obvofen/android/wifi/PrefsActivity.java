/*
 * Shows the settings screen from the prefs XML resource and keeps each setting's summary line
 * matched to its stored value. onCreate caches the shared preferences and four preference widgets.
 * onResume rewrites every summary, then listens for changes until onPause. Each change is routed
 * by key to the one update method for that setting.
 */
package net.sf.obvofen.android.wifi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

public class PrefsActivity extends PreferenceActivity  implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Each key must match a key in the prefs XML, or findPreference returns no widget for it.
	 */
	public static final String SORT_ORDER = "prefsSortOrder";
	
	public static final String SCAN_INTERVAL = "prefsScanInterval";
	
	public static final String CHANNEL_FILTER = "prefsChannelFilter";
	
	public static final String NETWORK_SECURITY = "prefsNetworkSecurity";
	
	private SharedPreferences mSharedPreferences;

	private ListPreference mScanInterval;
	
	private ListPreference mSortOrder;
	
	private ListPreference mChannelFilter;
	
	private CheckBoxPreference mNetworkSecurity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
		
		mSharedPreferences = getPreferenceScreen().getSharedPreferences();
		
		mScanInterval = (ListPreference)findPreference(SCAN_INTERVAL);
		mSortOrder = (ListPreference)findPreference(SORT_ORDER);
		mChannelFilter = (ListPreference)findPreference(CHANNEL_FILTER);
		mNetworkSecurity = (CheckBoxPreference)findPreference(NETWORK_SECURITY);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Summaries are rebuilt before registering because changes made while paused reached no
		// listener.
		updateScanInterval();
		updateSortOrder();
		updateChannelFilter();
		updateNetworkSecurity();
		mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so no summary updates run while the screen is
		// in the background.
		mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Keys other than these four are ignored; each branch rereads the value instead of using
		// prefs.
		if (key.equals(SCAN_INTERVAL))
			updateScanInterval();
		else if (key.equals(SORT_ORDER))
			updateSortOrder();
		else if (key.equals(CHANNEL_FILTER))
			updateChannelFilter();
		else if (key.equals(NETWORK_SECURITY))
			updateNetworkSecurity();
	}

	private void updateScanInterval() {
		// Falls back to "3" when nothing is stored; the string fills the summary's format
		// argument.
		String interval = mSharedPreferences.getString(SCAN_INTERVAL, "3");
		mScanInterval.setSummary(getString(R.string.prefsScanIntervalSummary, interval));
	}

	private void updateSortOrder() {
		String order = mSharedPreferences.getString(SORT_ORDER, "1");
		// "1" picks the channel summary, "2" the signal summary, and any other value, including an
		// unexpected one, the name summary.
		if (order.equals("1")) 
			mSortOrder.setSummary(R.string.prefsSortSummaryByChannel);
		else if (order.equals("2")) 
			mSortOrder.setSummary(R.string.prefsSortSummaryBySignal);
		else 
			mSortOrder.setSummary(R.string.prefsSortSummaryByName);
	}

	private void updateChannelFilter() {
		String channelFilter = mSharedPreferences.getString(CHANNEL_FILTER, "0");
		// "0" selects the all-channels text; any other value, such as "6", is inserted into the
		// filtered text.
		if (channelFilter.equals("0"))
			mChannelFilter.setSummary(R.string.prefsChannelFilterSummaryAll);
		else
			mChannelFilter.setSummary(getString(R.string.prefsChannelFilterSummaryFiltered, channelFilter));
	}

	private void updateNetworkSecurity() {
		boolean security = mSharedPreferences.getBoolean(NETWORK_SECURITY, true);
		if (security) 
			mNetworkSecurity.setSummary(R.string.prefsNetworkSecuritySummaryAll);
		else
			mNetworkSecurity.setSummary(R.string.prefsNetworkSecuritySummaryOpen);
	}

}
