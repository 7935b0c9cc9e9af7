/*
 * Maps an implementation number to a PageParser; only 0 yields one, any other value throws.
 */
package com.gt.jigiy.core.pageparsing;

public class PageParserFactory {
	
	
	public static PageParser createInstance(int parserImplType)
	{
		if(parserImplType==0)
		{
			
			return new PageParserImpl();
		}
		else
		{
			throw new NullPointerException("The Specified implementation does not exist.");
		}
	   
	}

}
