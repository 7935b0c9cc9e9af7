/*
 * Callback interface for page parsing outcomes: download error, parse error, parsed model,
 * additional content count.
 */
package com.gt.jigiy.core.pageparsing.events;

import com.gt.jigiy.core.pageparsing.model.PageModel;

public interface PageParserListener
{
    public void onPageParseError();
    public void onPageDownloadError(String error);
    public void onPageParseSuccessful(final PageModel parsedPageModel);
    public void onAdditionalContentParsed(int contentAmount);
}
