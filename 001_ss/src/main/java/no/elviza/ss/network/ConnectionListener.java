/*
 * Callbacks through which the network layer reports master election, connection state changes,
 * loss and disconnection to its owner.
 */
package no.elviza.ss.network;

import com.orbekk.same.ConnectionState;

public interface ConnectionListener {

    void becameMaster();
    void connectionStateChanged(ConnectionState state);
    
    void stableConnection();
    
    void lostConnection();
    
    void noConnection(String ip);
    
    void disconnected();
    
}
