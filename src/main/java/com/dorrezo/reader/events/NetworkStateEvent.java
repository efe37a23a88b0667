/*
 * Carries one boolean, given at construction and read from the public field.
 */
package com.dorrezo.reader.events;

public class NetworkStateEvent {
    public boolean connected;

    public NetworkStateEvent(boolean connected) {
        this.connected = connected;
    }
}
