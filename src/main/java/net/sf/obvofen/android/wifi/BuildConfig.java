package net.sf.obvofen.android.wifi;

/**
 * Build configuration constants.
 *
 */
public final class BuildConfig {
	/**
	 * Whether this is a debug version (true) or a release version (false).
	 */
	public static final boolean DEBUG = true;
}
