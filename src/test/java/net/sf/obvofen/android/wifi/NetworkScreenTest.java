/*
 * Robolectric tests of the main network screen. The scan toggle registers a scan-results receiver
 * and keeps the screen on. Each received batch replaces the stored networks, with one timestamp
 * for the whole batch, and is listed. Settings that are read on resume filter and order the list.
 * Networks are seeded through StartTest.store or fed as fake ScanResults through the WifiManager
 * shadow, and stored rows are read back through DataStore. The main looper is idled explicitly so
 * that broadcasts, the timed rescan and dialog button handlers run.
 */
package net.sf.obvofen.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import net.sf.obvofen.android.wifi.model.DataStore;
import net.sf.obvofen.android.wifi.model.Network;

/**
 * Jobs 2 to 5 on the network screen: scan, list, details and clear, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkScreenTest {
	private Context mContext;
	/**
	 * Robolectric's WifiManager, whose shadow supplies the fake scan results.
	 */
	private WifiManager mWifi;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		mWifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		StartTest.setWifiEnabled(true);
	}

	private void scanResults(ScanResult... results) {
		shadowOf(mWifi).setScanResults(Arrays.asList(results));
	}

	private List<Network> stored() {
		DataStore store = new DataStore(mContext);
		// Reads every stored network: "0" is the all-channels filter, true includes secured
		// networks and "3" is the name order, the values the settings screen offers. The results
		// therefore come out sorted by SSID.
		List<Network> list = store.getNetworkList("0", true, "3");
		store.close();
		return list;
	}

	private boolean receiverRegistered() {
		// A receiver for scan results is registered only while scanning is on, so this tells
		// whether the toggle is active.
		return shadowOf(RuntimeEnvironment.getApplication())
				.hasReceiverForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	private static List<String> rows(Activity activity, int viewId) {
		return StartTest.texts(activity.findViewById(R.id.networkListView), viewId);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scanStoresEachResultAndListsThemUntilUnchecked() throws Exception {
		// Old is stored first, yet after the scan the database holds only the two scanned
		// networks, so each batch replaces the stored rows.
		StartTest.store("Old", 2412, -90, 0);
		scanResults(ShadowScanResult.newInstance("Open", "aa:00", "[ESS]", -45, 2437),
				ShadowScanResult.newInstance("Wpa2", "bb:00", "[WPA2-PSK-CCMP][ESS]", -80, 5180));
		Activity activity = StartTest.launch();

		activity.findViewById(R.id.networkScanButton).performClick();
		idle();

		assertTrue(receiverRegistered());
		// Scanning sets FLAG_KEEP_SCREEN_ON; turning the toggle off clears it again, together with
		// the receiver.
		assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		List<Network> networks = stored();
		assertEquals(2, networks.size());
		Network open = networks.get(0), wpa2 = networks.get(1);
		assertEquals("Open", open.getSsid());
		assertEquals("aa:00", open.getBssid());
		// 2437 MHz gives channel 6 and 5180 MHz gives 36. [ESS] alone counts as open and the WPA2
		// entry as secured, and both rows share the batch's timestamp.
		assertEquals(6, open.getChannel());
		assertEquals(0, open.getSecured());
		assertEquals(36, wpa2.getChannel());
		assertEquals(1, wpa2.getSecured());
		assertEquals("[WPA2-PSK-CCMP][ESS]", wpa2.getCapabilities());
		assertEquals(open.getTimestamp(), wpa2.getTimestamp());
		assertEquals(Arrays.asList("Open", "Wpa2"), rows(activity, R.id.networkListSsid));

		// the next scan comes after the scan interval, 3 s by default
		scanResults(ShadowScanResult.newInstance("Later", "cc:00", "[WEP]", -60, 2462));
		// idleFor advances the fake clock by the 3 s interval, so the queued rescan runs and its
		// batch replaces the list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(Arrays.asList("Later"), rows(activity, R.id.networkListSsid));

		activity.findViewById(R.id.networkScanButton).performClick();
		assertFalse(receiverRegistered());
		assertFalse(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
	}

	@Test
	public void leavingTheScreenStopsScanning() throws Exception {
		ActivityController<? extends Activity> controller = StartTest.start();
		controller.get().findViewById(R.id.networkScanButton).performClick();
		assertTrue(receiverRegistered());

		// pause alone unregisters the receiver, so scanning stops as soon as the screen is left.
		controller.pause();

		assertFalse(receiverRegistered());
	}

	@Test
	public void receiverMarksPskWepAndEapAsSecured() throws Exception {
		scanResults(ShadowScanResult.newInstance("a", "1", "[WEP][ESS]", -50, 2412),
				ShadowScanResult.newInstance("b", "2", "[WPA2-EAP-CCMP]", -50, 2412),
				ShadowScanResult.newInstance("c", "3", "[IBSS]", -50, 2412));
		Activity activity = StartTest.launch();
		activity.findViewById(R.id.networkScanButton).performClick();
		idle();

		List<Network> networks = stored();
		// The WEP, EAP and PSK capability strings count as secured, while [IBSS] without them is
		// open; the order a, b, c follows the name sort.
		assertEquals(1, networks.get(0).getSecured());
		assertEquals(1, networks.get(1).getSecured());
		assertEquals(0, networks.get(2).getSecured());
	}

	@Test
	public void failingScanStopsScanningAndShowsTheWifiError() throws Exception {
		Activity activity = StartTest.launch();
		// a result that the receiver cannot store
		scanResults(ShadowScanResult.newInstance("Broken", "dd:00", null, -50, 2412));
		activity.findViewById(R.id.networkScanButton).performClick();
		idle();

		// The failure turns scanning off, disables the toggle and reuses the Wi-Fi-unavailable
		// dialog.
		assertFalse(receiverRegistered());
		assertFalse(activity.findViewById(R.id.networkScanButton).isEnabled());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.wifiNotAvailable), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void rowsShowChannelSecurityLevelAndSignal() throws Exception {
		StartTest.store("Home", 2437, -40, 1);
		StartTest.store("Cafe", 5180, -95, 0);
		StartTest.store("Yard", 3665, -70, 0);
		DataStore store = new DataStore(mContext);
		// The meter is set in SQL because StartTest.store leaves it untouched: Home's 4 selects
		// ic_signal_4, while Cafe's untouched value shows ic_signal_0.
		store.getWritableDatabase().execSQL("update networks set meter = 4 where ssid = 'Home'");
		store.close();
		Activity activity = StartTest.launch();

		// default order: by channel
		assertEquals(Arrays.asList("Home", "Cafe", "Yard"), rows(activity, R.id.networkListSsid));
		// 3665 MHz maps to channel 133 in the 3.6 GHz table and gets its band note, while channel
		// 6 in 2.4 GHz gets none.
		assertEquals(Arrays.asList("Ch. 6", "Ch. 36  (5GHz)", "Ch. 133  (3.6GHz/20MHz)"),
				rows(activity, R.id.networkListChannel));
		assertEquals(Arrays.asList("-40", "-95", "-70"), rows(activity, R.id.networkListLevel));
		View home = ((ListView) activity.findViewById(R.id.networkListView)).getChildAt(0);
		View cafe = ((ListView) activity.findViewById(R.id.networkListView)).getChildAt(1);
		assertEquals(R.drawable.ic_secured, drawableOf(home, R.id.networkListSecured));
		assertEquals(R.drawable.ic_open, drawableOf(cafe, R.id.networkListSecured));
		assertEquals(R.drawable.ic_signal_4, drawableOf(home, R.id.networkListMeter));
		assertEquals(R.drawable.ic_signal_0, drawableOf(cafe, R.id.networkListMeter));
		// With rows shown and default filters, both message lines stay hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.networkTextMessageTop).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.networkTextMessageBottom).getVisibility());
	}

	private static int drawableOf(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void settingsFilterAndOrderTheListAndTheMessagesTellWhich() throws Exception {
		StartTest.store("b-open6", 2437, -70, 0);
		StartTest.store("a-secured6", 2437, -40, 1);
		StartTest.store("c-open1", 2412, -50, 0);
		// The preferences are stored as strings. "6" keeps only channel 6, and "2" orders by
		// signal, so a-secured6 at -40 comes before b-open6 at -70 and c-open1 on channel 1 is
		// dropped.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
				.putString("prefsChannelFilter", "6").putString("prefsSortOrder", "2").commit();
		ActivityController<? extends Activity> controller = StartTest.start();
		Activity activity = controller.get();
		assertEquals(Arrays.asList("a-secured6", "b-open6"), rows(activity, R.id.networkListSsid));
		TextView bottom = activity.findViewById(R.id.networkTextMessageBottom);
		assertEquals(activity.getString(R.string.channelFilterMessageFiltered, "6"), bottom.getText().toString());

		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
				.putString("prefsChannelFilter", "0").putString("prefsSortOrder", "3")
				.putBoolean("prefsNetworkSecurity", false).commit();
		// pause then resume makes the screen reread the preferences and query the list again.
		controller.pause().resume();
		// With security off, a-secured6 is hidden, and name order "3" lists b-open6 before c-open1
		// across all channels.
		assertEquals(Arrays.asList("b-open6", "c-open1"), rows(activity, R.id.networkListSsid));
		assertEquals(activity.getString(R.string.channelFilterMessageOpen, "0"), bottom.getText().toString());

		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
				.putString("prefsChannelFilter", "11").commit();
		controller.pause().resume();
		// A filter that matches nothing empties the list and shows the top message, while the
		// bottom line names both restrictions.
		assertEquals(0, rows(activity, R.id.networkListSsid).size());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.networkTextMessageTop).getVisibility());
		assertEquals(activity.getString(R.string.channelFilterMessageFilteredOpen, "11"), bottom.getText().toString());
	}

	@Test
	public void tappingARowShowsTheNetworkDetails() throws Exception {
		StartTest.store("Home", 5180, -55, 1);
		Activity activity = StartTest.launch();
		ListView list = activity.findViewById(R.id.networkListView);
		// populateItems creates the row views, so performItemClick has a child to click.
		shadowOf(list).populateItems();

		shadowOf(list).performItemClick(0);

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Home", shadowOf(dialog).getTitle().toString());
		// The capabilities are split at the brackets, one per line: [WPA2-PSK-CCMP][ESS] becomes
		// WPA2-PSK-CCMP and ESS, each followed by a newline. 5180 MHz is shown as channel 36 in
		// the 5 GHz band.
		assertEquals(activity.getString(R.string.networkDescriptionFormat, "00:11:22:33:44:4", "36", "5 GHz",
				"5180", "-55", "WPA2-PSK-CCMP\nESS\n"), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void clearEmptiesTheListOnlyAfterOk() throws Exception {
		StartTest.store("Home", 2437, -55, 1);
		Activity activity = StartTest.launch();

		shadowOf(activity).clickMenuItem(R.id.mainMenuClear);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.mainClearMessage), shadowOf(dialog).getMessage().toString());
		// Cancel leaves both the database and the list untouched; only OK deletes the rows and
		// shows the empty-list message.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, stored().size());
		assertEquals(1, rows(activity, R.id.networkListSsid).size());

		shadowOf(activity).clickMenuItem(R.id.mainMenuClear);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, stored().size());
		assertEquals(0, rows(activity, R.id.networkListSsid).size());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.networkTextMessageTop).getVisibility());
	}
}
