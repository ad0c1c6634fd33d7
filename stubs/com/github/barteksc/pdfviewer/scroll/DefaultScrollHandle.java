// Stand-in for the PDF viewer's scroll handle (com.github.barteksc.pdfviewer.scroll): accepted, not drawn.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle {

    public DefaultScrollHandle(Context context) {
    }
}
