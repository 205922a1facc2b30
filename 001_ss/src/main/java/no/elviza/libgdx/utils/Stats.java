/*
 * Counts named events by keeping each event's wall-clock time in a per-instance queue and reports
 * a rate from them. get finds or creates the counter for a name in one static map, inc records an
 * event and prunes old times, and getTemp counts the newest times that fall inside a window.
 */
package no.elviza.libgdx.utils;

import com.badlogic.gdx.utils.ObjectMap;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Named event counters. Events older than ten seconds are forgotten.
 */
public class Stats {

	/**
	 * Ten seconds in milliseconds, matched against System.currentTimeMillis().
	 */
	private static final long KEEP = 10000;
	private static ObjectMap<String, Stats> stats = new ObjectMap<String, Stats>();

	private ArrayDeque<Long> times = new ArrayDeque<Long>();

	public static synchronized Stats get(String name) {
		Stats s = stats.get(name);
		if (s == null) {
			s = new Stats();
			stats.put(name, s);
		}
		return s;
	}

	public synchronized void inc() {
		long now = System.currentTimeMillis();
		times.addLast(now);
		// Times are only pruned here, so a counter that stops getting events keeps its last times.
		// getTemp still skips them once they fall outside its window. peekFirst cannot be null
		// because an element was just added.
		while (times.peekFirst() < now - KEEP) {
			times.removeFirst();
		}
	}

	/**
	 * Events per second over the last given seconds.
	 */
	public synchronized float getTemp(float seconds) {
		long since = System.currentTimeMillis() - (long) (seconds * 1000);
		int count = 0;
		// Walks from the newest time and stops at the first one older than since. For example, 6
		// events in the last 2 seconds and seconds = 2 gives 3.0.
		for (Iterator<Long> i = times.descendingIterator(); i.hasNext() && i.next() >= since;) {
			count++;
		}
		return count / seconds;
	}
}
