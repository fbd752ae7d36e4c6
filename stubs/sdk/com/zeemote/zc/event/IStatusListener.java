/*
 * Stand-in for the Zeemote controller SDK's status listener (com.zeemote.zc.event.IStatusListener),
 * written from the program's implementation. Controller calls connected / disconnected when a
 * device connects or drops, and batteryUpdate for each battery report a test sends.
 */
package com.zeemote.zc.event;

public interface IStatusListener {
  void batteryUpdate(BatteryEvent e);

  void connected(ControllerEvent e);

  void disconnected(DisconnectEvent e);
}
