/*
 * Stand-in for the Zeemote controller SDK's connection wizard (com.zeemote.zc.ui.StateManager),
 * written from the program's calls. One wizard per controller. The flow: hidden ->
 * startConnectionProcess -> searching (processing) -> a choice of the devices in range (the last
 * connected one first) or a "none found" message -> connecting (processing) -> a "connected" or
 * "failed" message -> hidden. The hidden state's menu offers Connect, or Disconnect while
 * connected. Auto-connect is enabled once a device has been connected.
 */
package com.zeemote.zc.ui;

import com.zeemote.zc.AndroidApplicationStorage;
import com.zeemote.zc.Controller;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The wizard's steps only check the static in-range list that tests fill through
 * Controller.addDevice, where the Zeemote SDK runs a real Bluetooth search and connection. A
 * connection fails only when the chosen name has left that list by the time the work runs. Each
 * wizard is kept in a weak map keyed by its controller, so one controller always gets back the
 * same wizard and its current state.
 */
public final class StateManager {
  private static final Map<Controller, StateManager> managers =
    new WeakHashMap<Controller, StateManager>();
  final Controller controller;
  final AndroidApplicationStorage storage;
  final HiddenState hidden = new HiddenState(this);
  volatile State current = hidden;

  private StateManager(Controller controller, AndroidApplicationStorage storage) {
    this.controller = controller;
    this.storage = storage;
  }

  public static synchronized StateManager getStateManager(Controller controller,
      AndroidApplicationStorage storage) {
    StateManager m = managers.get(controller);
    if (m == null) {
      managers.put(controller, m = new StateManager(controller, storage));
    }
    return m;
  }

  public boolean isAutoConnectEnabled() {
    return storage.getLastDevice() != null;
  }

  public State getCurrentState() {
    return current;
  }

  final State menu() {
    final boolean connected = controller.isConnected();
    return new UserChoiceState(this, "Controller",
        new String[] {connected ? "Disconnect" : "Connect"}, new UserChoiceState.Action() {
          @Override
          public State select(int index) {
            if (!connected) {
              return search();
            }
            try {
              controller.disconnect();
            } catch (IOException e) {
              return new MessageDialogState(StateManager.this, 1, "Controller", e.getMessage());
            }
            return new MessageDialogState(StateManager.this, 0, "Controller", "Disconnected");
          }
        });
  }

  final State search() {
    return new ProcessingDialogState(this, "Searching for controllers...",
        new ProcessingDialogState.Work() {
          @Override
          public State finish() {
            final List<String> found = Controller.devicesInRange();
            if (found.isEmpty()) {
              return new MessageDialogState(StateManager.this, 1, "Controller",
                  "No controller found");
            }
            if (found.remove(storage.getLastDevice())) {
              found.add(0, storage.getLastDevice());
            }
            return new UserChoiceState(StateManager.this, "Select a controller",
                found.toArray(new String[found.size()]), new UserChoiceState.Action() {
                  @Override
                  public State select(int index) {
                    return connectTo(found.get(index));
                  }
                });
          }
        });
  }

  final State connectTo(final String device) {
    return new ProcessingDialogState(this, "Connecting to " + device + "...",
        new ProcessingDialogState.Work() {
          @Override
          public State finish() {
            if (!Controller.devicesInRange().contains(device)) {
              return new MessageDialogState(StateManager.this, 1, "Controller",
                  "Could not connect to " + device);
            }
            controller.connect(device);
            storage.setLastDevice(device);
            return new MessageDialogState(StateManager.this, 0, "Controller",
                "Connected to " + device);
          }
        });
  }
}
