/*
 * Checks that tone names and track URIs match up by id: id n names the raw resource tuijian
 * followed by the nth letter twice, so 0 is tuijianaa and 8 is tuijianii, and an id outside 0 to 8
 * falls back to id 0.
 */
package org.zalravia.conf;

import org.junit.Test;
import org.zalravia.alarmlady.SoundPlayer;

import static org.junit.Assert.assertEquals;

public class CommonConstTest {

	@Test
	public void eachToneNameNamesTheTrackThatPlaysAndUnknownIdsFallBackToTheFirst() {
		String[] names = {CommonConst.Music.Monday, CommonConst.Music.Tusday, CommonConst.Music.Wednesday,
				CommonConst.Music.Thursday, CommonConst.Music.Friday, CommonConst.Music.Saturday,
				CommonConst.Music.Sunday, CommonConst.Music.Eight, CommonConst.Music.nine};
		for (int id = 0; id < names.length; id++) {
			char letter = (char) ('a' + id);
			assertEquals(names[id], CommonConst.Music.getStrigFromInt(id));
			assertEquals("android.resource://org.zalravia.alarmlady/raw/tuijian" + letter + letter,
					SoundPlayer.getUriFromId(id));
		}
		// -1 and 9 are the first ids outside the range on each side.
		for (int unknown : new int[] {-1, 9}) {
			assertEquals(CommonConst.Music.Monday, CommonConst.Music.getStrigFromInt(unknown));
			assertEquals(SoundPlayer.getUriFromId(0), SoundPlayer.getUriFromId(unknown));
		}
	}
}
