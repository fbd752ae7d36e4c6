/*
 * Stand-in for the analytics tracker behind GameActivity's tracker field (an old mobile
 * page-view / event tracker), written from the program's two calls. No network:
 * it records each call in order. Test hook: recorded(), entries "page <path>" and
 * "event <category>/<action>/<label>/<value>".
 */
package analytics;

import java.util.ArrayList;
import java.util.List;

public final class Tracker {
  private final List<String> recorded = new ArrayList<String>();

  public synchronized void trackPageView(String path) {
    recorded.add("page " + path);
  }

  public synchronized void trackEvent(String category, String action, String label, int value) {
    recorded.add("event " + category + "/" + action + "/" + label + "/" + value);
  }

  public synchronized List<String> recorded() {
    return new ArrayList<String>(recorded);
  }
}
