/*
 * Carries one player's control sample (acceleration, jump, ready and full flags) under a nickname,
 * with public fields and a no-arg constructor so it can be filled from serialized data; get makes
 * a copy and reset clears the sample between sends.
 */
package no.elviza.ss.model;

public class PlayerInput{

	public float acclX;
	public float acclY;
	public boolean jump;
	public String nick;
	public boolean ready;
	public boolean full;
	
	/**
	 * Marked transient, so Java serialization leaves it out; only setLocation fills it.
	 */
	private transient String location;

	public PlayerInput(){
	}

	public PlayerInput(String nick) {
		this(nick, 0, 0, false, false, false);
	}

	public PlayerInput(String nick, float acclX, float acclY, boolean jump, boolean ready, boolean full) {
		this.nick = nick;
		this.acclX = acclX;
		this.acclY = acclY;
		this.jump = jump;
		this.ready = ready;
		this.full = full;
	}

	public void setInput(float x, float y){
		acclX = x;
		acclY = y;
	}

	public PlayerInput setInput(boolean jump){
		this.jump = jump;
		return this;
	}
	
	/**
	 * Copies every field except location into a new instance, so the caller can keep changing this
	 * one.
	 */
	public PlayerInput get(){
		return new PlayerInput(nick, acclX, acclY, jump, ready, full);
	}
	
	/**
	 * Nick and location are kept through a reset.
	 */
	public void reset(){
		ready = false;
		jump = false;
		full = false;
		acclX = acclY = 0;
	}

	public float getAcclX() {
		return acclX;
	}

	public float getAcclY() {
		return acclY;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady() {
		this.ready = true;
	}
	
	@Override
	public String toString(){
		return new StringBuilder("Location: inputX ").append(acclX).append(" inputY ").append(acclY).toString();
	}

	public String getNick() {
		return nick;
	}

	public PlayerInput setLocation(String location) {
		this.location = location;
		return this;
	}

	public String getLocation() {
		return location;
	}
}
