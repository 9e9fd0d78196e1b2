package net.sf.obvofen.android.wifi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;

import net.sf.obvofen.android.wifi.model.DataStore;
import net.sf.obvofen.android.wifi.model.FileExporter;

/**
 * A data file export activity.
 * <p>
 * This activity extends the file picker by two extra views for letting the user enter a file export name and
 * showing the export progress. The file to be exported is specified via the mExportData variable, which is
 * passed as string to the file exporter along with the export filename. In the current version of this app,
 * only CSV files can be exported.
 * 
 * @see FilePickerActivity
 * @see FileExporter
 */
public class FileExportActivity extends FilePickerActivity implements Handler.Callback {
	private EditText mExportEditName;				// widget for editing the export filename
	private ProgressBar mExportProgress;			// widget for the progress while exporting
	private Button mExportButton;					// export button widget

	private Handler mUpdateHandler;					// handler for thread communication
	private FileExporter mFileExporter;				// a class for exporting a file

	private DataStore mDataStore;					// Wi-Fi database
	private String mExportData;						// the data to be exported (a CSV file in this project)
	
	/**
	 * Constructor for file export activity.
	 * <p>
	 * This constructor extends the {@linkplain FilePickerActivity} constructor by adding the layout file id
	 * for the file picker UI.
	 */
	public FileExportActivity() {
		// Runs after the parent's field initializer, so ".csv" replaces the default ".xml" before
		// onCreate builds the filename filter. The filter reads mFileExtension on every call, so
		// this value decides which files are listed.
		super(R.layout.fileexport, R.id.fileExportList, R.id.fileExportInfo);
		mFileExtension = ".csv";
	}
	
	/**
	 * Activity creation and initialization.
	 * <p>
	 * All UI elements for proper operation of this activity are initialized. In addition, the thread handler
	 * for the file exporter is created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mDataStore = new DataStore(this);
		
		mExportEditName = (EditText) findViewById(R.id.fileExportName);
		mExportProgress = (ProgressBar) findViewById(R.id.fileExportProgressBar);
		mExportButton = (Button) findViewById(R.id.fileExportButton);

		// The Handler is created on the UI thread with this activity as callback. Messages sent by
		// the exporter thread are therefore handled on the UI thread, where handleMessage may
		// touch the views.
		mUpdateHandler = new Handler(this);
		
		/*
		 * Prepare the export UI elements:
		 * - A default filename with date stamp is suggested.
		 * - The export filename is selected on activity start so the user can easily override the selected text.
		 * - The export button has no function as long as the filename is not valid (not empty). 
		 */
		mExportEditName.setText(Utils.getExportFilename());
		mExportEditName.selectAll();
		mExportEditName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// The export button state is recomputed on every edit, because a typed name may
				// collide with an existing file.
				updateInfoView();
			}
		});
		mExportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exportFile();
			}
		});
	}
	
	/**
	 * Activity resume.
	 * <p>
	 * On every resume, the export data is again fully read from the database into a string variable
	 * for export. 
	 */
	@Override
	protected void onResume() {
		super.onResume();

		try {
			mExportData = mDataStore.getNetworkExportString();
		} catch (Exception e) {
			Utils.longToast(this, R.string.databaseError);
			finish();			// exit activity
		}
	}
	
	/**
	 * Activity termination and finalization.
	 * <p>
	 * The database of this activity is closed during finalization.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The null check covers an onCreate that ended before the DataStore was created.
		if (mDataStore != null) {
			mDataStore.close();
		}
	}
	
	/**
	 * The file exporter.
	 * <p>
	 * The parent class {@linkplain FilePickerActivity} takes care of the user interaction to select the
	 * export directory for the file. The fully qualified filename including path is used to store the
	 * data in a new file.
	 * <p>
	 * The pieces of the file export thread are:
	 * <dl>
	 * <dt><b>exportRunner.run</b></dt>
	 * <dd>This {@linkplain Runnable} instance calls the processFile() method of
	 * {@linkplain FileExporter} to write the string data mExportData into the file specified by the filename
	 * entered in mExportEditName.</dd>
	 * <dt><b>handleMessage</b></dt>
	 * <dd>This method manages all running and completion states and updates the UI accordingly. The button layout
	 * is also reset to the initial layout.</dd>
	 * <dt><b>mUpdateHandler</b></dt>
	 * <dd>The handler that manages the communication from {@linkplain FileExporter} to the handleMessage
	 * method of this activity.</dd>
	 * <dt><b>mFileExporter</b></dt>
	 * <dd>The instance that handles the export operation.</dd>
	 * </dl>
	 */
	private void exportFile() {
		Runnable exportRunner = new Runnable() {
			@Override
			public void run() {
				// mFileExporter is assigned before the thread starts, so it is non-null here. It
				// is cleared after processFile returns, so a finished export leaves no exporter
				// behind. The name field is hidden while this runs, so the path uses the name as
				// it was when the button was clicked.
				if (mFileExporter != null) {
					String path = getExportFilePath(getExportFileName());
					mFileExporter.processFile(path, mExportData);
					mFileExporter = null;
				}
			}
		};
		
		/*
		 * Disable operations:
		 * - Prevent file selection while running exporter
		 * - Hide the file export name to avoid changing it
		 * - Disable the export button
		 */
		mFileExporter = new FileExporter(mUpdateHandler);
		// These three changes are undone in restoreUI for completion states 2, 3 and 4 only.
		// Messages 0 and 1 leave the UI locked.
		mFileListView.setEnabled(false);
		mExportEditName.setVisibility(View.GONE);
		// restoreUI does not re-enable the button itself. It is re-enabled through updateListView
		// and updateInfoView. After a successful export the file exists, so the button stays
		// disabled until the name changes.
		mExportButton.setEnabled(false);
		
		// Start exporting file in a parallel thread
		Thread thread = new Thread(exportRunner, "File Export Thread");
		thread.start();
	}
	
	/**
	 * An update handler for the file export process.
	 * <p>
	 * The handler gathers the info from the exporter process and updates the UI accordingly.
	 * <dl>
	 * <dt><b>0 (start)</b></dt>
	 * <dd>Initialize status messages of the running exporter. The number of lines to be exported is expected
	 * in the arg1 entry of message msg. The number is used to set the progress bar maximum.</dd>
	 * <dt><b>1 (line)</b></dt>
	 * <dd>A line has been exported, which is indicated by increasing the progress bar.</dd>
	 * <dt><b>2 (complete)</b></dt>
	 * <dd><b>Final result:</b> file has been exported successfully. The user is notified about the export success.</dd>
	 * <dt><b>3 (cancelled)</b></dt>
	 * <dd><b>Final result:</b> file is incomplete. The user is notified about the cancellation.</dd>
	 * <dt><b>4 (error)</b></dt>
	 * <dd><b>Final result:</b> file is incomplete and may still exist (check this in the file picker).
	 * The user is notified about the error message, which is expected in the obj entry
	 * of message msg.</dd>
	 * </dl>
	 * In all completion states, the UI elements are changed back to the "initial" state.
	 * 
	 * @param msg the passed-in message including the {@linkplain Message#what} variable
	 * @return true if msg has been processed, false otherwise (given msg.what is not known)
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean result = true;		// true is message processed, false if next handleMessage used
		
		// The export thread may outlive this activity (rotation, finish); a destroyed activity
		// has no window left for the progress bar or the message dialog.
		if (isDestroyed()) return result;
		
		switch (msg.what) {
		case FileExporter.MSG_PROCESS_STARTED:
			mExportProgress.setVisibility(View.VISIBLE);
			// arg1 becomes the bar maximum and progress is reset to 0, so a second export in the
			// same activity starts from an empty bar.
			mExportProgress.setMax(msg.arg1);
			mExportProgress.setProgress(0);
			break;
		case FileExporter.MSG_PROCESS_UPDATED:
			// Each line message adds exactly one. With arg1 = 120, the bar is full after 120 line
			// messages.
			mExportProgress.setProgress(mExportProgress.getProgress() + 1);
			break;
		case FileExporter.MSG_PROCESS_COMPLETED:
			showMessage(true, getString(R.string.fileExportMessageSuccess));
			restoreUI();
			break;
		case FileExporter.MSG_PROCESS_CANCELLED:
			Toast.makeText(this, R.string.fileExportMessageCancelled, Toast.LENGTH_SHORT).show();
			restoreUI();
			break;
		case FileExporter.MSG_PROCESS_FAILED:
			// msg.obj is cast to String, so the exporter must send a String, or null, with message
			// 4.
			showMessage(false, getString(R.string.fileExportMessageFailure, (String) msg.obj));
			restoreUI();
			break;
		default:
			// Returning false lets the Handler fall back to its own handleMessage for unknown
			// codes.
			result = false;
			break;
		}
		
		return result;
	}
	
	/**
	 * Change UI elements from progress state to default state, which allows immediate re-start of the
	 * job via the file export button.
	 */
	private void restoreUI() {
		mFileListView.setEnabled(true);
		mExportEditName.setVisibility(View.VISIBLE);
		mExportProgress.setVisibility(View.GONE);
		// Relisting shows the newly written file. It also runs updateInfoView, which decides
		// whether the export button is enabled again.
		updateListView();
	}
	
	/**
	 * Get export filename from the corresponding EditText.
	 */
	private String getExportFileName() {
		return mExportEditName.getText().toString().trim();
	}
	
	/**
	 * Prepare export file path from root directory, entered filename, and file extension.
	 * 
	 * @param name input name for the file
	 */
	private String getExportFilePath(String name) {
		// The file system root has no parent, and its absolute path already ends in "/". Handling
		// it separately avoids a doubled slash. A root of "/" gives "/name.csv", and "/sdcard"
		// gives "/sdcard/name.csv".
		return (mFileRoot.getParent() == null) ? String.format("/%s%s", name, mFileExtension)
				: String.format("%s/%s%s", mFileRoot.getAbsolutePath(), name, mFileExtension);
	}
	
	/**
	 * Method to update the information view from the file picker: an empty filename leads to full directory
	 * path display, otherwise the export filename is displayed along with the path of the directory. If
	 * the export directory is not writable or the filename exists, the export button is disabled so no
	 * export by accident takes place. The method overrides the parent method.
	 * 
	 * @see FilePickerActivity#updateInfoView()
	 */
	@Override
	protected void updateInfoView() {
		String name = getExportFileName();
		
		// The name is already trimmed, so a name made only of spaces also counts as empty and
		// disables export.
		if (name.length() == 0) {
			mFileInfoView.setText(mFileRoot.getAbsolutePath());
			mExportButton.setEnabled(false);
		} else {
			String path = getExportFilePath(name);
			mFileInfoView.setText(path);
			File file = new File(path);
			// Export is allowed only when the target does not exist yet and the directory is
			// writable, so an existing file is never overwritten from here.
			mExportButton.setEnabled(!file.exists() && mFileRoot.canWrite());
		}
	}
}
