/*
 * Checks Utils.getChannel, getBandString and getChannelString at the edges of their frequency
 * windows, where a wrong bound would shift or lose a channel.
 */
package net.sf.obvofen.android.wifi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The channel and band tables that the scan and the list rest on, at their edges.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void channelsAtTheTableEdges() {
		// 2411 already counts as channel 1 and 5827 as 165, while 5828 and 3694 fall outside every
		// window and give -1.
		assertEquals(1, Utils.getChannel(2411));
		assertEquals(14, Utils.getChannel(2485));
		assertEquals(-1, Utils.getChannel(2478));		// between channels 13 and 14
		assertEquals(183, Utils.getChannel(4913));
		assertEquals(165, Utils.getChannel(5827));
		assertEquals(-1, Utils.getChannel(5828));
		assertEquals(131, Utils.getChannel(3656));
		assertEquals(132, Utils.getChannel(3661));		// overlapping windows: the lower key wins
		assertEquals(-1, Utils.getChannel(3694));
	}

	@Test
	public void bandsAndChannelTexts() {
		// 2478 has no channel but still lies in the 2.4 GHz band, so the band windows are wider
		// than the channel windows.
		assertEquals("2.4 GHz", Utils.getBandString(2478));
		assertEquals("5 GHz", Utils.getBandString(4913));
		assertEquals("3.6 GHz/10 MHz", Utils.getBandString(3661));
		// Outside every band the band text is empty, and the channel text falls back to the
		// frequency in MHz, as 2410 shows.
		assertEquals("", Utils.getBandString(2410));
		assertEquals("Ch. 1", Utils.getChannelString(2412, 1));
		assertEquals("Ch. 138  (3.6GHz/5MHz)", Utils.getChannelString(3692, 138));
		assertEquals("2410 MHz", Utils.getChannelString(2410, -1));
	}
}
