/*
 * Data holder for one related or series video; fields start null.
 */
package com.gt.jigiy.core.pageparsing.model;

public class SubVideo
{
    public String videoURL       = null;
    public String videoName      = null;
    public String videoThumbnail = null;
}
