/*
 * Robolectric tests that open the settings and about screens through the network screen's menu
 * items. They check the summary each preference shows for its stored value, and that the network
 * screen applies changed values once it is paused and resumed. The open helper asserts that the
 * menu item started the expected activity class before building the activity from that Intent.
 * Scan timing is checked by advancing the main looper's fake clock around the chosen interval.
 */
package net.sf.obvofen.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;

import net.sf.obvofen.android.wifi.model.Network;

/**
 * Jobs 7 and 8: the settings and about screens, opened from the network screen's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

	@Before
	public void setUp() {
		StartTest.setWifiEnabled(true);
	}

	/**
	 * Being generic over the screen class gives callers a typed activity; it fails early if the
	 * menu item launched a different class.
	 */
	private static <T extends Activity> T open(Activity main, int menuId, Class<T> screen) {
		shadowOf(main).clickMenuItem(menuId);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String summary(PreferenceActivity prefs, String key) {
		return prefs.findPreference(key).getSummary().toString();
	}

	@Test
	public void settingsShowTheirValuesAndTheNetworkScreenAppliesThem() throws Exception {
		StartTest.store("b-open6", 2437, -70, 0);
		StartTest.store("a-open6", 2437, -40, 0);
		StartTest.store("c-secured6", 2437, -50, 1);
		ActivityController<? extends Activity> main = StartTest.start();
		PrefsActivity prefs = open(main.get(), R.id.mainMenuPrefs, PrefsActivity.class);
		// The defaults before any change are a 3 s interval, all channels, both kinds of network
		// and channel order.
		assertEquals("Scan every 3 seconds", summary(prefs, "prefsScanInterval"));
		assertEquals("All channels", summary(prefs, "prefsChannelFilter"));
		assertEquals("Open and secured networks are shown", summary(prefs, "prefsNetworkSecurity"));
		assertEquals("By channel", summary(prefs, "prefsSortOrder"));

		((ListPreference) prefs.findPreference("prefsScanInterval")).setValue("10");
		((ListPreference) prefs.findPreference("prefsChannelFilter")).setValue("6");
		((CheckBoxPreference) prefs.findPreference("prefsNetworkSecurity")).setChecked(false);
		((ListPreference) prefs.findPreference("prefsSortOrder")).setValue("3");
		// Setting a value through the preference object updates its summary at once and saves it
		// to the default shared preferences that the network screen reads.
		assertEquals("Scan every 10 seconds", summary(prefs, "prefsScanInterval"));
		assertEquals("Channel 6 only", summary(prefs, "prefsChannelFilter"));
		assertEquals("Only open networks are shown", summary(prefs, "prefsNetworkSecurity"));
		assertEquals("By name", summary(prefs, "prefsSortOrder"));

		// On resume the network screen applies channel 6, open networks only and name order, which
		// leaves a-open6 and then b-open6.
		main.pause().resume();
		Activity screen = main.get();
		TextView bottom = screen.findViewById(R.id.networkTextMessageBottom);
		assertEquals(screen.getString(R.string.channelFilterMessageFilteredOpen, "6"), bottom.getText().toString());
		ListView list = screen.findViewById(R.id.networkListView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("a-open6", ssid(list, 0));
		assertEquals("b-open6", ssid(list, 1));

		// scans now follow every 10 s
		WifiManager wifi = (WifiManager) screen.getSystemService(Context.WIFI_SERVICE);
		// The first batch is stored when the toggle turns on. The second is picked up only by the
		// rescan 10 s later, so after 9 s the list still shows x-open6, and one more second brings
		// y-open6.
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("x-open6", "1", "[ESS]", -50, 2437)));
		screen.findViewById(R.id.networkScanButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("y-open6", "1", "[ESS]", -50, 2437)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("x-open6", ssid(list, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("y-open6", ssid(list, 0));
	}

	private static String ssid(ListView list, int position) {
		// The adapter's items are Network objects, so the SSID is read from the data rather than
		// from the row views.
		return ((Network) list.getAdapter().getItem(position)).getSsid();
	}

	@Test
	public void summariesOnOpeningFollowStoredValues() throws Exception {
		// Summaries must follow values that are already stored, not only later changes: "2" shows
		// By signal and "36" shows Channel 36 only.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("prefsSortOrder", "2").putString("prefsChannelFilter", "36").commit();

		PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();

		assertEquals("By signal", summary(prefs, "prefsSortOrder"));
		assertEquals("Channel 36 only", summary(prefs, "prefsChannelFilter"));
	}

	@Test
	public void aboutShowsTitleVersionAndDescription() throws Exception {
		AboutActivity about = open(StartTest.launch(), R.id.mainMenuAbout, AboutActivity.class);

		assertEquals("Wi-Fi Meter", ((TextView) about.findViewById(R.id.textViewTitle)).getText().toString());
		// The version text is the package's versionName inserted into the aboutVersion format.
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.textViewVersion)).getText().toString());
		assertEquals(about.getString(R.string.aboutDetail),
				((TextView) about.findViewById(R.id.textViewDetail)).getText().toString());
	}
}
