/*
 * Counts frames and ticks for one shared instance; once a client is added, update adds elapsed
 * time and, past the warmup threshold, turns on counting.
 */
package no.elviza.ss.stats;

public class Statistics {
	private float fpsCount;
	private float tickCount;
	
	/**
	 * Starts at -1, so the first clientAdded call brings it to 0.
	 */
	private int clients = -1;
	
	private float fpsAvg[] = new float[4];
	private float tickAvg[] = new float[4];
	
	private static Statistics INSTANCE = new Statistics();
	
	private long sampleTime = 60;
	private long warmupTime = 20;
	
	private float accumulated;
	
	boolean sample;
	
	boolean addedClient;

	public void update(float delta) {
		if (!addedClient) return;
		
		accumulated += delta;
		
		// Once set, sample stays true, because nothing here clears it.
		if (accumulated >= warmupTime) {
			sample = true;
		}
	}
	
	public void clientAdded() {
		clients++;
		
		// Each new client restarts both counts before the averages are printed.
		fpsCount = 0;
		tickCount = 0;
		
		print();
		
		addedClient = true;
	}
	
	public void incFPS() {
		if (sample) {
			fpsCount++;
		}
	}
	
	public void incTickrate() {
		if (sample) {
			tickCount++;
		}
	}
	
	public void print() {
		System.out.println("Tickrate:");
		for (int i = 0; i < fpsAvg.length; i++) {
			System.out.println((i+1) + " " + tickAvg[i]);
		}
		
		System.out.println("FPS:");
		for (int i = 0; i < tickAvg.length; i++) {
			System.out.println((i+1) + " " + fpsAvg[i]);
		}
	}

	public static Statistics getInstance() {
		return INSTANCE;
	}
}
