/*
 * Contract for parsing a video page by URL and reporting results to listeners.
 */
package com.gt.jigiy.core.pageparsing;

import com.gt.jigiy.core.pageparsing.events.PageParserListener;

public interface PageParser {
	
	public void parsePage(String pageURL);
	
	public void addPageParserListener(PageParserListener ppl);
	
	public void resetParser();

}
