/*
 * Stand-in for the madvertise SDK's ad-loaded callback (a.a.a.a.c, named as the program spells it),
 * written from the program's implementation. a_2.a calls a(ad) once per request.
 */
package a.a.a.a;

public interface c {
  void a(a_2 ad);
}
