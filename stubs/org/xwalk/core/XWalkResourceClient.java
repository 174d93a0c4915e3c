// Stand-in for the Crosswalk web runtime's resource client: told of the loads of its XWalkView.
package org.xwalk.core;

public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    /**
     * Crosswalk calls this for every resource load, not once per page start.
     */
    public void onLoadStarted(XWalkView view, String url) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    public void onProgressChanged(XWalkView view, int progressInPercent) {
    }
}
