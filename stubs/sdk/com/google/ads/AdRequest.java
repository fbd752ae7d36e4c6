/*
 * Stand-in for the old AdMob SDK's ad request (com.google.ads.AdRequest), written from the
 * program's calls.
 */
package com.google.ads;

public class AdRequest {
  /** Why no ad came: the stand-in only ever has no fill. */
  public enum ErrorCode { NO_FILL }
}
