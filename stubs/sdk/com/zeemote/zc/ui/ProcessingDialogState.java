/*
 * Stand-in for the Zeemote controller SDK's processing state (com.zeemote.zc.ui.ProcessingDialogState),
 * written from the program's calls (see StateManager for the flow). Its work (a search or a
 * connection) runs as a message on the main looper, so it is never done at once; then the
 * listener, if set, gets processingDone, and next() enters the state the work produced. A listener
 * set after the work ended is told at once. cancel() drops the work and returns to hidden.
 */
package com.zeemote.zc.ui;

import android.os.Handler;
import android.os.Looper;

public final class ProcessingDialogState extends State {
  interface Work {
    State finish();
  }

  private final String message;
  private State result;
  private boolean cancelled;
  private IProcessingDialogStateListener listener;

  ProcessingDialogState(StateManager manager, String message, final Work work) {
    super(manager);
    this.message = message;
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        synchronized (ProcessingDialogState.this) {
          if (cancelled) {
            return;
          }
        }
        State r = work.finish();
        IProcessingDialogStateListener l;
        synchronized (ProcessingDialogState.this) {
          result = r;
          l = listener;
        }
        if (l != null) {
          l.processingDone(ProcessingDialogState.this);
        }
      }
    });
  }

  @Override
  public int getStateType() {
    return 2;
  }

  public String getMessage() {
    return message;
  }

  public boolean canCancel() {
    return true;
  }

  public String getCancelCommandMessage() {
    return "Cancel";
  }

  public synchronized boolean isDone() {
    return result != null;
  }

  public synchronized State next() {
    return result == null ? this : enter(result);
  }

  public synchronized State cancel() {
    cancelled = true;
    return enter(manager.hidden);
  }

  public void setProcessingDialogStateListener(IProcessingDialogStateListener l) {
    boolean done;
    synchronized (this) {
      listener = l;
      done = result != null;
    }
    if (done) {
      l.processingDone(this);
    }
  }
}
