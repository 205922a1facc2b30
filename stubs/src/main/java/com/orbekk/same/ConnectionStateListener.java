// Stand-in for the com.orbekk.same library, written from this game's callers.
package com.orbekk.same;

public interface ConnectionStateListener{
	void connectionStatusChanged(ConnectionState state);
}
