// Stand-in for the com.orbekk.same library, written from this game's callers.
package com.orbekk.same;

public enum ConnectionState{
	STABLE, UNSTABLE, DISCONNECTED
}
