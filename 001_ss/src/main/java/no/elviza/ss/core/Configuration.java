package no.elviza.ss.core;

public class Configuration {

	public static final int BOX2D_VEL_IT = 4;
	public static final int BOX2D_POS_IT = 4;
	/**
	 * One Box2D world step is a sixtieth of a second.
	 */
	public static final float BOX2D_STEP = 1f/60f;
	
	public static final long SV_TICKRATE = 10;
	public static final long SV_UPDATE_THRESHOLD = 50; //In ms, and sets threshold for dynamic entity updates in ms (expected sent data in full a second)
	public static final long SV_SLEEP = 100; //Hibernate for this amount of ms
	/**
	 * This matches SV_SLEEP: 0.1 s of simulation per 100 ms of sleep.
	 */
	public static final float SV_STEP = 0.1f; //Simulate this much before sending a new update (100 ms)
	
	public static final float CLIENT_CMD_RATE = 5; //Updates sent per second
	/**
	 * One command period: 1 / CLIENT_CMD_RATE = 1 / 5 = 0.2 s.
	 */
	public static final float CLIENT_CMD = 0.2f; //We should simulate 200 ms into the future
	public static final float DELTA_ERROR = 0.01f; //Future prediction error + rotations
	
	public static final float GRAVITY_Z = -40f;
	public static final long MASTER_CHECK = 10000;
}
