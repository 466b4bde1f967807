/*
 * Stand-in for Crosswalk, which no registry here serves (see README): hears the page-finished
 * and progress callbacks of the platform WebView behind XWalkView.
 */
package org.xwalk.core;

public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    public void onProgressChanged(XWalkView view, int progressInPercent) {
    }
}
