/*
 * Robolectric tests of the export flow. Each test fills emulated external storage with a small
 * tree and opens FileExportActivity from the Intent that the network screen's Export menu item
 * starts. It then drives the picker list, the name field and the export button. The export runs on
 * a background thread named "File Export Thread" whose results reach the main looper as messages,
 * so the tests sleep and idle the looper until the expected dialogs appear. Helpers from StartTest
 * launch the main screen and seed networks in the database before the screen opens.
 */
package net.sf.obvofen.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Job 6: menu Export opens the file picker, which writes the stored networks as CSV.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
	/**
	 * Emulated external storage root; every test's tree and export target lives under it.
	 */
	private File mRoot;

	@Before
	public void setUp() throws Exception {
		// With Wi-Fi off, the launched network screen would show its Wi-Fi error dialog, which
		// would also count among ShadowDialog's shown dialogs.
		StartTest.setWifiEnabled(true);
		// Mounted storage is what enables the Export menu item, as
		// exportMenuIsEnabledOnlyWithMountedStorage checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mRoot = Environment.getExternalStorageDirectory();
		// mkdirs also creates b-dir, so entering b-dir shows exactly ".." and "inner". The
		// mixed-case names test the case-blind order, and notes.txt must stay hidden because only
		// .csv files are listed.
		new File(mRoot, "b-dir/inner").mkdirs();
		new File(mRoot, "A-dir").mkdirs();
		new File(mRoot, "a.csv").createNewFile();
		new File(mRoot, "Z.CSV").createNewFile();
		new File(mRoot, "notes.txt").createNewFile();
	}

	/** Opens the export screen from the network screen's menu. */
	private ActivityController<FileExportActivity> startExport() throws Exception {
		Activity main = StartTest.launch();
		shadowOf(main).clickMenuItem(R.id.mainMenuExport);
		// Robolectric only records the started Intent, so the test builds the export activity from
		// it and runs it through setup (create, start, resume).
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(FileExportActivity.class, intent).setup();
	}

	private Activity openExport() throws Exception {
		return startExport().get();
	}

	private static List<String> names(Activity activity) {
		return StartTest.texts(activity.findViewById(R.id.fileExportList), R.id.filepickerName);
	}

	private static void tap(Activity activity, String name) {
		ListView list = activity.findViewById(R.id.fileExportList);
		shadowOf(list).performItemClick(names(activity).indexOf(name));
	}

	/** Waits for the export thread's messages until the given number of dialogs has been shown. */
	private static void awaitDialogs(int count) throws Exception {
		// Up to 500 rounds of 10 ms give the thread about 5 s; each round idles the main looper so
		// posted results can open their dialogs. The final assert fails if fewer or more dialogs
		// appeared.
		for (int i = 0; i < 500 && ShadowDialog.getShownDialogs().size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void exportWritesTheStoredNetworksAsCsv() throws Exception {
		StartTest.store("Home", 2437, -50, 1);
		StartTest.store("Cafe", 5180, -70, 0);
		Activity activity = openExport();

		EditText name = activity.findViewById(R.id.fileExportName);
		// The default name is WiFiMeter_ followed by twelve digits, and the info line shows the
		// full target path with .csv appended.
		assertTrue(name.getText().toString().matches("WiFiMeter_\\d{12}"));
		File target = new File(mRoot, name.getText() + ".csv");
		assertEquals(target.getAbsolutePath(), ((TextView) activity.findViewById(R.id.fileExportInfo)).getText().toString());
		activity.findViewById(R.id.fileExportButton).performClick();
		awaitDialogs(1);

		// Cafe comes before Home here, although Home was stored first and has the lower channel.
		// Both BSSIDs end in 4 because StartTest.store appends the SSID's length.
		List<String> lines = Files.readAllLines(target.toPath());
		assertTrue(lines.get(0).startsWith("\"SSID\",\"BSSID\",\"Channel\""));
		assertTrue(lines.get(1).startsWith("\"Cafe\",\"00:11:22:33:44:4\",\"36\",\"5180\",\"5 GHz\",\"-70\",\"false\","));
		assertTrue(lines.get(2).startsWith("\"Home\",\"00:11:22:33:44:4\",\"6\",\"2437\",\"2.4 GHz\",\"-50\",\"true\","));
		// The progress bar's maximum equals the number of exported rows, 2 here.
		assertEquals(2, ((ProgressBar) activity.findViewById(R.id.fileExportProgressBar)).getMax());
		// After a successful export the picker list is refilled, so the new file appears.
		assertTrue(names(activity).contains(target.getName()));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.fileExportMessageSuccess), shadowOf(dialog).getMessage().toString());
		// Confirming the success dialog closes the export screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exportMenuIsEnabledOnlyWithMountedStorage() throws Exception {
		Activity main = StartTest.launch();
		Menu menu = new RoboMenu(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// onPreparePanel re-evaluates the item each time, so preparing again after the storage is
		// removed turns Export off.
		main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		assertTrue(menu.findItem(R.id.mainMenuExport).isEnabled());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		assertFalse(menu.findItem(R.id.mainMenuExport).isEnabled());
	}

	@Test
	public void pickerListsDirectoriesFirstThenCsvFilesAndNavigates() throws Exception {
		Activity activity = openExport();

		// ".." comes first, then directories, then files, each sorted by name ignoring case: A-dir
		// precedes b-dir and a.csv precedes Z.CSV, while notes.txt is filtered out.
		assertEquals(Arrays.asList("..", "A-dir", "b-dir", "a.csv", "Z.CSV"), names(activity));
		ListView list = activity.findViewById(R.id.fileExportList);
		assertEquals(R.drawable.folder, iconOf(list, 1));
		assertEquals(R.drawable.file, iconOf(list, 3));

		tap(activity, "b-dir");
		assertEquals(Arrays.asList("..", "inner"), names(activity));
		// Inside a directory the info line becomes that path plus "/" and the default file name.
		assertTrue(((TextView) activity.findViewById(R.id.fileExportInfo)).getText().toString()
				.startsWith(new File(mRoot, "b-dir").getAbsolutePath() + "/"));
		tap(activity, "..");
		assertEquals(Arrays.asList("..", "A-dir", "b-dir", "a.csv", "Z.CSV"), names(activity));
		// Tapping ".." climbs until the root, where no ".." entry is offered; the info path then
		// starts with "/".
		while (names(activity).contains("..")) {
			tap(activity, "..");
		}
		assertEquals("/", ((TextView) activity.findViewById(R.id.fileExportInfo)).getText().toString()
				.substring(0, 1));
	}

	private static int iconOf(ListView list, int row) {
		ImageView icon = list.getChildAt(row).findViewById(R.id.filepickerIcon);
		// getCreatedFromResId returns the drawable resource the adapter set, which tells a folder
		// row from a file row.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void exportButtonIsOffForAnEmptyNameOrAnExistingFile() throws Exception {
		Activity activity = openExport();
		EditText name = activity.findViewById(R.id.fileExportName);
		Button export = activity.findViewById(R.id.fileExportButton);
		assertTrue(export.isEnabled());

		// A blank name disables export, and the info line falls back to the bare directory path.
		// "a" also disables it because a.csv already exists, while "b" is free.
		name.setText("  ");
		assertFalse(export.isEnabled());
		assertEquals(mRoot.getAbsolutePath(), ((TextView) activity.findViewById(R.id.fileExportInfo)).getText().toString());
		name.setText("a");
		assertFalse(export.isEnabled());
		name.setText("b");
		assertTrue(export.isEnabled());
	}

	@Test
	public void aVanishedDirectoryShowsTheFailureThenNoAccess() throws Exception {
		Activity activity = openExport();
		tap(activity, "A-dir");
		// Deleting the chosen directory after entering it makes the write fail, and the export
		// thread reports that failure.
		new File(mRoot, "A-dir").delete();

		activity.findViewById(R.id.fileExportButton).performClick();
		// Both dialogs appear without user input: first the failure message, then the no-access
		// message.
		awaitDialogs(2);

		AlertDialog failure = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		String message = shadowOf(failure).getMessage().toString();
		// Formatting with an empty argument gives the message's fixed prefix; the test checks that
		// prefix and that the detail names A-dir.
		assertTrue(message, message.startsWith(activity.getString(R.string.fileExportMessageFailure, "")));
		assertTrue(message, message.contains("A-dir"));
		// Confirming the failure alone leaves the screen open; only the no-access dialog's OK
		// finishes it.
		failure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		AlertDialog noAccess = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.noFileAccess), shadowOf(noAccess).getMessage().toString());
		noAccess.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anExportThatOutlivesItsScreenShowsNoDialog() throws Exception {
		StartTest.store("Home", 2437, -50, 1);
		ActivityController<FileExportActivity> controller = startExport();
		EditText name = controller.get().findViewById(R.id.fileExportName);
		File target = new File(mRoot, name.getText() + ".csv");

		controller.get().findViewById(R.id.fileExportButton).performClick();
		// The screen is destroyed while the thread may still be writing. Joining the thread by its
		// name waits for the write to end before the looper is drained.
		controller.pause().stop().destroy();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("File Export Thread")) thread.join();
		}
		shadowOf(Looper.getMainLooper()).idle();

		// Messages posted after destroy must open no dialog, yet the file is still written
		// completely.
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		assertTrue(Files.readAllLines(target.toPath()).get(1).startsWith("\"Home\","));
	}
}
