/*
 * Stand-in for the madvertise SDK's ad request settings (a.a.a.a.d, named as the program spells it),
 * written from the program's call: the site token, the ad format and a byte the program passes
 * as 0.
 */
package a.a.a.a;

public final class d {
  public d(String token, String format, byte unused) {
  }
}
