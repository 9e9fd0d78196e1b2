package net.sf.obvofen.android.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import net.sf.obvofen.android.wifi.model.FilePickerAdapter;

/**
 * Basic implementation of a file picker activity.
 * <p>
 * File operations are critical tasks, especially because of different behavior of manufacturers concerning
 * write (and even read!) permissions. Users need to understand whether they have the permission to write into
 * a given directory, and these checks are done by this class.
 * 
 * @see FileExportActivity
 */
public abstract class FilePickerActivity extends Activity {
	/**
	 * The filter compares this against a lowercased filename, so a subclass must set it in lower
	 * case for any file to match.
	 */
	protected String mFileExtension = ".xml";				// file extension

	protected ListView mFileListView;						// widget for picking a file
	protected TextView mFileInfoView;						// text view for file picker messages
	
	protected ArrayList<File> mFileList;					// the list of files to be selected
	protected FilePickerAdapter mFileListAdapter;			// adapter for the files to be selected
	protected FilenameFilter mFileListFilter;				// filename filter for the file list
	protected File mFileRoot;								// filter root for filling the list adapter
	
	private static final String KEY_FILE_ROOT = "KEY_FILE_ROOT";
	private int mViewLayoutId;								// the view resource id
	private int mListViewId;								// the list view resource id
	private int mInfoViewId;								// the information text view resource id
	
	/**
	 * The parameterized constructor of this activity requires the layout resource and various view resource
	 * ids.
	 * 
	 * @param viewLayoutId the layout identifier for the file selection UI (the activity's view)
	 * @param listViewId the resource identifier of the file list view
	 * @param infoViewId the resource identifier of the file info view
	 */
	public FilePickerActivity(int viewLayoutId, int listViewId, int infoViewId) {
		// The ids are kept until onCreate, because setContentView and findViewById cannot be
		// called before the activity is created.
		mViewLayoutId = viewLayoutId;
		mListViewId = listViewId;
		mInfoViewId = infoViewId;
	}
	
	/**
	 * Activity creation and initialization.
	 * <p>
	 * All UI elements for proper operation of this activity are initialized. In addition, the existence
	 * of an external storage directory is checked. If no external storage is available, the activity gets
	 * finished.
	 * <p>
	 * Furthermore, the list view click listener is set so the activity is notified in case of selected
	 * file entries.
	 * 
	 * @see #selectFile(File)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(mViewLayoutId);
		
		if (!Utils.haveExternalStorage()) {
			// finish() does not return early, so the rest of onCreate still runs and must tolerate
			// missing external storage.
			finish();
		}
		
		mFileListView = (ListView) findViewById(mListViewId);
		mFileInfoView = (TextView) findViewById(mInfoViewId);
		mFileListView.setDividerHeight(0);
		
		/*
		 * Initialize UI elements and operations:
		 * - Start with the root directory of the external storage. The filter only shows readable
		 *   files with the configured file extension, but also shows directories.
		 * - Click events are assigned to a new listener that updates the UI accordingly. Note that the
		 *   complete list is only re-created if there is a change of directory.
		 */
		mFileRoot = Environment.getExternalStorageDirectory();
		mFileList = new ArrayList<File>();
		mFileListFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				boolean result = false;
				File file = new File(dir, name);
				// Unreadable entries are hidden, directories included, so the user can only
				// navigate into directories that can be listed.
				if (file.canRead()) {
					if (file.isDirectory()) {
						result = true;
					} else {
						// Locale.US lowercasing makes the match case-insensitive regardless of the
						// device locale, so "DATA.CSV" matches ".csv".
						String nameLC = name.toLowerCase(Locale.US);
						if (nameLC.endsWith(mFileExtension)) {
							result = true;
						}
					}
				}
				return result;
			}
		};
		mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// id is used as an index into mFileList, so it must equal the entry's position in
				// the sorted list, with ".." at index 0.
				File file = mFileList.get((int) id);
				// The ".." entry is a bare relative File that does not point at mFileRoot's
				// parent. It must be matched by name before isDirectory() is asked.
				if (file.getName().equals("..")) {
					// Directory up
	        		File parentDir = mFileRoot.getParentFile();
	        		// At the file system root there is no parent, and the click is ignored.
	        		if (parentDir != null) {
	        			mFileRoot = parentDir;
	        			updateListView();
	        		}
				} else if (file.isDirectory()) {
					// Directory down
					mFileRoot = new File(mFileRoot, file.getName());
					updateListView();
	    		} else if (file.isFile()) {
	    			// File selected
	    			selectFile(file);
	    		}
			}
		});
		
		// Retrieve the file root in case of activity re-launch
		if (savedInstanceState != null) {
			// A saved root that no longer exists is dropped, and the listing starts at external
			// storage again.
			String name = savedInstanceState.getString(KEY_FILE_ROOT);
			File root = new File(name);
			if (root.exists()) {
				mFileRoot = root;
			}
		}
	}
	
	/**
	 * Activity resume.
	 * <p>
	 * File system operations are done on the file list view again. This takes into account that operating
	 * systems could have changes on directories and/or files, which should be visible in this activity as
	 * well.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updateListView();
	}
	
	/**
	 * Save the file root on re-launch.
	 */
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putString(KEY_FILE_ROOT, mFileRoot.getAbsolutePath());
	}

	/**
	 * Update the list view.
	 * <p>
	 * The list view is updated with (re-)selection of the current file root, which at the beginning is
	 * in the external storage. Note that the sort operation is split into two parts:
	 * <ol>
	 * <li>Sort by name</li>
	 * <li>Sort into directories and files, where the names are already sorted</li> 
	 * </ol>
	 * If the current root directory is not the root of the file system, add an "up" entry.
	 */
	protected void updateListView() {
		try {
			mFileList.clear();
			// A null result makes the loop throw, which leads to the no-access dialog below.
			for (File file : mFileRoot.listFiles(mFileListFilter)) {				// listFiles() returns null on access failure
				mFileList.add(file);
			}
			Collections.sort(mFileList, new FilePickerAdapter.NameOrderComparator());
			// Collections.sort is stable, so this second pass groups directories before files and
			// keeps the name order inside each group.
			Collections.sort(mFileList, new FilePickerAdapter.DirectoryFirstComparator());
			if (mFileRoot.getParent() != null) {
				// Added after sorting, so the "up" entry always stays first. It is left out at the
				// file system root.
				mFileList.add(0, new File(".."));
			}
			
			// The adapter wraps mFileList itself. Later updates refill that same list and only
			// notify, so mFileList must never be replaced by another object.
			if (mFileListAdapter == null) {
				mFileListAdapter = new FilePickerAdapter(this, R.layout.filepicker_list, mFileList);
				mFileListView.setAdapter(mFileListAdapter);
			} else {
				mFileListAdapter.notifyDataSetChanged();
			}
			
			updateInfoView();
		} catch (Exception e) {
			// The dialog cannot be dismissed, so the only way out is OK, which closes the
			// activity.
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setCancelable(false);
			alert.setTitle(R.string.error);
			alert.setMessage(R.string.noFileAccess);
			alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					finish();			// exit activity
				}
			});
			alert.create().show();
		}
	}

	/**
	 * Method to update the information view: the current directory in the file system is shown. This
	 * method can be overridden by specific implementations, such as {@linkplain FileExportActivity}.
	 */
	protected void updateInfoView() {
		mFileInfoView.setText(mFileRoot.getAbsolutePath());
	}
	
	/**
	 * Check a specific file, as users select this file in the UI. Default is an empty implementation.
	 * This method can be overridden by specific implementations.
	 * 
	 * @param file the currently selected file by the user
	 */
	protected void selectFile(File file) {
		// Nothing happens at default implementation.
	}
	
	/**
	 * Message to the user in a pop-up window (explicit acknowledgement required).
	 * 
	 * @param success whether to use a success message or an error message
	 * @param message the message to be presented to the user
	 */
	protected void showMessage(final boolean success, final String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(success ? R.string.fileExportMessageTitle : R.string.error);
		builder.setIcon(success ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Only a success message closes the picker. After an error the user stays here and
				// can retry.
				if (success) {
					finish();
				}
			}
		});
		builder.show();
	}
}
