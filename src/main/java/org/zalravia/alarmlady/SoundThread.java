package org.zalravia.alarmlady;

/**
 * A sound thread that SoundPlayer.stop() ends: destroy() stops its rounds and puts the alarm
 * volume back. java.lang.Thread has no destroy() of its own any more.
 */
interface SoundThread {
	void destroy();
}
