/*
 * Fills the about layout and puts the installed package's version name into the version line
 * through the aboutVersion format string; the title and description come from the layout alone.
 */
package net.sf.obvofen.android.wifi;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * About screen: the app's title, its version as the manifest gives it, and a short description.
 */
public class AboutActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		TextView version = (TextView) findViewById(R.id.textViewVersion);
		try {
			// Flag 0 asks for no extra package data, since only versionName is read.
			String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			version.setText(getString(R.string.aboutVersion, name));
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed; the version line then stays empty.
		}
	}
}
