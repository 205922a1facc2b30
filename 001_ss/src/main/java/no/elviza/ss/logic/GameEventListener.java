package no.elviza.ss.logic;

/**
 * Implementers are notified of client death, server messages and received entities.
 */
public interface GameEventListener {
	
	/**
	 * Client died
	 */
	public void youDied();
	
	/**
	 * The server sent a message
	 */
	public void serverMessage(String message);

	/**
	 * Client recieved entity
	 */
	public void recievedEntity();
}
