/*
 * Callbacks the library manager sends to its registered listeners for parser removal and for
 * sub-video parse or connection errors.
 */
package com.gt.jigiy.core.cevents;

import com.gt.jigiy.core.pageparsing.events.PageParserListener;

public interface JigiyLibraryListener {

    public void onPageParserRemoved(PageParserListener ppl);
   
    public void onErrorParsingSubVideo(String videoName);
    public void onErrorConnectingToSubVideoUrl(String videoName);

}
