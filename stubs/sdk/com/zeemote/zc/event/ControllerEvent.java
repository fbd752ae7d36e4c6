/*
 * Stand-in for the Zeemote controller SDK's connection event (com.zeemote.zc.event.ControllerEvent),
 * written from the program's implementation of IStatusListener.
 */
package com.zeemote.zc.event;

public class ControllerEvent {
}
