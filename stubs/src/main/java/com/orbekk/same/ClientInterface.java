// Stand-in for the com.orbekk.same library, written from this game's callers.
package com.orbekk.same;

/** Implemented by Client only. */
public interface ClientInterface{
	void addConnectionStateListener(ConnectionStateListener listener);

	State getState();
}
