/*
 * Maps a Wi-Fi frequency in MHz to a channel number and band label for the 2.4, 5 and 3.65 GHz
 * bands, plus helpers for export names, long toasts and the storage check. Each band has a
 * frequency table and a tolerance, and a frequency matches an entry when it lies within that
 * tolerance either side. getChannel tries the bands in turn and returns -1 when none match, while
 * the string methods use the is-checks to choose a format.
 */
package net.sf.obvofen.android.wifi;

import android.content.Context;
import android.os.Environment;
import android.util.SparseIntArray;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Locale;

public class Utils {

	private final static int TOLERANCE_24G = 1; // 2.4GHz
	private final static int TOLERANCE_5G  = 2; // 5GHz
	private final static int TOLERANCE_36G = 1; // 3.65GHz

	/**
	 * Ascending centre frequencies; with a tolerance of 1 and steps of at least 5, no two match
	 * ranges overlap.
	 */
	private static int[] channel_24g = 
		{ 2412, 2417, 2422, 2427, 2432, 2437, 2442, 2447, 2452, 2457, 2462, 2467, 2472, 2484 };

	/**
	 * Centre frequency to channel; SparseIntArray keeps keys sorted, so keyAt walks frequencies in
	 * ascending order.
	 */
	private static SparseIntArray channel_5g = new SparseIntArray();
	static {
		channel_5g.put(4915, 183);
		channel_5g.put(4920, 184);
		channel_5g.put(4925, 185);
		channel_5g.put(4935, 187);
		channel_5g.put(4940, 188);
		channel_5g.put(4945, 189);
		channel_5g.put(4960, 192);
		channel_5g.put(4980, 196);
		channel_5g.put(5035, 7);
		channel_5g.put(5040, 8);
		channel_5g.put(5045, 9);
		channel_5g.put(5055, 11);
		channel_5g.put(5060, 12);
		channel_5g.put(5080, 16);
		channel_5g.put(5170, 34);
		channel_5g.put(5180, 36);
		channel_5g.put(5190, 38);
		channel_5g.put(5200, 40);
		channel_5g.put(5210, 42);
		channel_5g.put(5220, 44);
		channel_5g.put(5230, 46);
		channel_5g.put(5240, 48);
		channel_5g.put(5260, 52);
		channel_5g.put(5280, 56);
		channel_5g.put(5300, 60);
		channel_5g.put(5320, 64);
		channel_5g.put(5500, 100);
		channel_5g.put(5520, 104);
		channel_5g.put(5540, 108);
		channel_5g.put(5560, 112);
		channel_5g.put(5580, 116);
		channel_5g.put(5600, 120);
		channel_5g.put(5620, 124);
		channel_5g.put(5640, 128);
		channel_5g.put(5660, 132);
		channel_5g.put(5680, 136);
		channel_5g.put(5700, 140);
		channel_5g.put(5745, 149);
		channel_5g.put(5765, 153);
		channel_5g.put(5785, 157);
		channel_5g.put(5805, 161);
		channel_5g.put(5825, 165);
	}
	
	/**
	 * Several keys share a channel, such as 3660 and 3662 both giving 132; band_36g holds the
	 * width for the same keys.
	 */
	private static SparseIntArray channel_36g = new SparseIntArray();
	static {
		channel_36g.put(3657, 131);
		channel_36g.put(3662, 132);
		channel_36g.put(3667, 133);
		channel_36g.put(3672, 134);
		channel_36g.put(3677, 135);
		channel_36g.put(3682, 136);
		channel_36g.put(3687, 137);
		channel_36g.put(3692, 138);
		channel_36g.put(3660, 132);
		channel_36g.put(3670, 134);
		channel_36g.put(3680, 136);
		channel_36g.put(3690, 138);
		channel_36g.put(3665, 133);
		channel_36g.put(3685, 137);
	}
	
	private static SparseIntArray band_36g = new SparseIntArray();
	static {
		band_36g.put(3657, 5);
		band_36g.put(3662, 5);
		band_36g.put(3667, 5);
		band_36g.put(3672, 5);
		band_36g.put(3677, 5);
		band_36g.put(3682, 5);
		band_36g.put(3687, 5);
		band_36g.put(3692, 5);
		band_36g.put(3660, 10);
		band_36g.put(3670, 10);
		band_36g.put(3680, 10);
		band_36g.put(3690, 10);
		band_36g.put(3665, 20);
		band_36g.put(3685, 20);
	}
	
	public static boolean isChannel_24g(int freq) {
		// True across the whole span 2411 to 2485, gaps included, so 2475 passes here while
		// getChannel_24g returns -1.
		int first = channel_24g[0] - TOLERANCE_24G;
		int last  = channel_24g[channel_24g.length - 1] + TOLERANCE_24G;
		return (freq >= first) && (freq <= last); 
	}

	public static int getChannel_24g(int freq) {
		// The channel is the index plus one, so 2437 ±1 gives 6 and 2484 gives 14.
		for (int idx = 0; idx < channel_24g.length; idx++) {
			int first = channel_24g[idx] - TOLERANCE_24G;
			int last  = channel_24g[idx] + TOLERANCE_24G;
			if ((freq >= first) && (freq <= last)) {
				return idx + 1; 
			}
		}
		return -1;
	}

	public static boolean isChannel_5g(int freq) {
		// The first and last 5 GHz keys widened by 2; in-between values such as 5400 pass yet have
		// no channel.
		int first = 4913;
		int last  = 5827;
		return (freq >= first) && (freq <= last);
	}

	public static int getChannel_5g(int freq) {
		// Keys are at least 5 apart and ranges are ±2, so at most one key matches.
		int n = channel_5g.size();
		for (int idx = 0; idx < n; idx++) {
			int cfreq = channel_5g.keyAt(idx);
			int first = cfreq - TOLERANCE_5G;
			int last  = cfreq + TOLERANCE_5G;
			if ((freq >= first) && (freq <= last)) {
				return channel_5g.get(cfreq); 
			}
		}
		return -1;
	}

	public static boolean isChannel_36g(int freq) {
		return getChannel_36g(freq) != -1;
	}
	
	public static int getChannel_36g(int freq) {
		// Ranges of ±1 can overlap here and the lowest matching key wins: 3661 misses 3657 (3656
		// to 3658) and matches 3660, giving 132.
		int n = channel_36g.size();
		for (int idx = 0; idx < n; idx++) {
			int cfreq = channel_36g.keyAt(idx);
			int first = cfreq - TOLERANCE_36G;
			int last  = cfreq + TOLERANCE_36G;
			if ((freq >= first) && (freq <= last)) {
				return channel_36g.get(cfreq); 
			}
		}
		return -1;
	}
	
	/**
	 * Same scan over band_36g, returning the width in MHz, so 3661 gives 10.
	 */
	public static int getBand_36g(int freq) {
		int n = band_36g.size();
		for (int idx = 0; idx < n; idx++) {
			int cfreq = band_36g.keyAt(idx);
			int first = cfreq - TOLERANCE_36G;
			int last  = cfreq + TOLERANCE_36G;
			if ((freq >= first) && (freq <= last)) {
				return band_36g.get(cfreq); 
			}
		}
		return -1;
	}
	
	public static int getChannel(int freq) {
		// The three bands' ranges are disjoint, so this order changes only cost, not result.
		int channel = getChannel_24g(freq);
		if (channel == -1)
			channel = getChannel_5g(freq);
		if (channel == -1)
			channel = getChannel_36g(freq);
		return channel;
	}
	
	/**
	 * freq only picks the format and channel is printed as passed: 5180 with 36 gives "Ch. 36
	 * (5GHz)", 3665 with 133 gives "Ch. 133  (3.6GHz/20MHz)".
	 */
	public static String getChannelString(int freq, int channel) {
		String ret;
		if (isChannel_24g(freq))
			ret = String.format(Locale.US, "Ch. %d", channel);
		else if (isChannel_5g(freq))
			ret = String.format(Locale.US, "Ch. %d  (5GHz)", channel);
		else if (isChannel_36g(freq))
			ret = String.format(Locale.US, "Ch. %d  (3.6GHz/%dMHz)", channel, getBand_36g(freq));
		else
			ret = String.format(Locale.US, "%s MHz", freq);
		return ret;
	}

	public static String getBandString(int freq) {
		String ret;
		// An unmatched frequency yields an empty string.
		if (isChannel_24g(freq))
			ret = "2.4 GHz"; 
		else if (isChannel_5g(freq))
			ret = "5 GHz";
		else if (isChannel_36g(freq))
			ret = String.format(Locale.US, "3.6 GHz/%d MHz", getBand_36g(freq));
		else
			ret = "";
		return ret;
	}

	public static String getExportFilename() {
		// Uses local time: four-digit year, then month plus one because Calendar months start at
		// zero, then day, hour and minute as two digits each, with no extension.
		Calendar c = Calendar.getInstance();
		return String.format(Locale.US, "WiFiMeter_%04d%02d%02d%02d%02d", 
							 c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH),
							 c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	public static void longToast(Context context, int messageId) {
		Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
	}

	public static boolean haveExternalStorage() {
	    String state = Environment.getExternalStorageState();
	    // Only the mounted state counts, so a read-only mount returns false.
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	    	return true;
	    } else {
	    	return false;
	    }
	}

}
