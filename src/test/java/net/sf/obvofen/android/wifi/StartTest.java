/*
 * Tests how the app starts, and holds static helpers that the other test classes share. start
 * finds the launcher activity through the package manager. setWifiEnabled and store prepare the
 * emulated Wi-Fi state and the database, and texts reads the row texts from a list. The seeding
 * helpers must run before launch, because the screen reads its state when it is created.
 */
package net.sf.obvofen.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import net.sf.obvofen.android.wifi.model.DataStore;
import net.sf.obvofen.android.wifi.model.Network;

/**
 * Job 1: the app starts from the manifest's launcher activity, as the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Starts the activity that the manifest names as launcher. */
	static ActivityController<? extends Activity> start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The Intent comes from the manifest's launcher entry, so the helper starts whichever
		// activity the manifest names.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup();
	}

	static Activity launch() throws Exception {
		return start().get();
	}

	static void setWifiEnabled(boolean enabled) {
		Context context = RuntimeEnvironment.getApplication();
		((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(enabled);
	}

	static void store(String ssid, int frequency, int level, int secured) {
		Network network = new Network();
		network.setSsid(ssid);
		// The BSSID ends with the SSID's length, so Home and Cafe both get 00:11:22:33:44:4; the
		// export and details tests match on this.
		network.setBssid("00:11:22:33:44:" + ssid.length());
		network.setFrequency(frequency);
		// The channel comes from Utils.getChannel: 2437 gives 6 and 5180 gives 36.
		network.setChannel(Utils.getChannel(frequency));
		network.setLevel(level);
		network.setSecured(secured);
		// The capabilities follow the secured flag, so the details dialog of a secured row shows
		// the lines WPA2-PSK-CCMP and ESS.
		network.setCapabilities(secured == 1 ? "[WPA2-PSK-CCMP][ESS]" : "[ESS]");
		// Each call opens and closes its own DataStore.
		DataStore store = new DataStore(RuntimeEnvironment.getApplication());
		store.create(Network.TABLE_NAME, network.getValues());
		store.close();
	}

	/** The texts of one view in each row of a list, as the list shows them. */
	static List<String> texts(ListView list, int viewId) {
		// Without populateItems the ListView has no child views here, and getChildCount would be
		// 0.
		shadowOf(list).populateItems();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(viewId)).getText().toString());
		}
		return texts;
	}

	@Test
	public void withWifiOnTheNetworkScreenListsTheStoredNetworks() throws Exception {
		setWifiEnabled(true);
		store("Home", 2437, -50, 1);
		store("Cafe", 5180, -70, 0);

		Activity activity = launch();

		assertTrue(activity instanceof MainActivity);
		ListView list = activity.findViewById(R.id.networkListView);
		shadowOf(list).populateItems();
		assertEquals(2, list.getAdapter().getCount());
		// Home is listed first because the default order is by channel, and 6 comes before 36.
		assertEquals("Home", ((TextView) list.getChildAt(0).findViewById(R.id.networkListSsid)).getText().toString());
		ToggleButton scan = activity.findViewById(R.id.networkScanButton);
		assertTrue(scan.isEnabled());
		assertEquals("Scan", scan.getText().toString());
	}

	@Test
	public void withWifiOffTheErrorDialogClosesTheApp() throws Exception {
		setWifiEnabled(false);

		Activity activity = launch();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.wifiNotAvailable), shadowOf(dialog).getMessage().toString());
		// With Wi-Fi off the scan toggle is disabled, and confirming the error finishes the
		// screen.
		assertTrue(!activity.findViewById(R.id.networkScanButton).isEnabled());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
