/*
 * Stand-in for the Zeemote controller SDK's processing listener
 * (com.zeemote.zc.ui.IProcessingDialogStateListener), written from the program's implementations.
 * ProcessingDialogState calls processingDone when its work ends; the stand-in's work reports no
 * intermediate messages, so messageUpdated is never called.
 */
package com.zeemote.zc.ui;

public interface IProcessingDialogStateListener {
  void messageUpdated(ProcessingDialogState state, String message);

  void processingDone(ProcessingDialogState state);
}
