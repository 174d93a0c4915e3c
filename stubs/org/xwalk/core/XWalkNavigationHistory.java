// Stand-in for the Crosswalk web runtime's navigation history.
package org.xwalk.core;

public class XWalkNavigationHistory {
    private final XWalkView view;

    XWalkNavigationHistory(XWalkView view) {
        this.view = view;
    }

    public void clear() {
        view.clearHistory();
    }
}
