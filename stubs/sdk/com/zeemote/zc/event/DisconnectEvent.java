/*
 * Stand-in for the Zeemote controller SDK's disconnection event (com.zeemote.zc.event.DisconnectEvent),
 * written from the program's implementation of IStatusListener.
 */
package com.zeemote.zc.event;

public class DisconnectEvent {
}
