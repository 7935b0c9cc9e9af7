package com.gt.jigiy.core.pageparsing.model;

/*holds details of the main video located on the page being parsed. There is only ever one of these per page;
 * the related videos on the page are held as SubVideo objects, which only carry videoThumbnail, videoName
 * and videoURL.
 */

public class MainVideo
{
    /**
     * Every field starts null and is public, so readers must cope with any value the parser never
     * set.
     */
    public String videoUrl                    = null;
    public String directVideoLink             = null;
    public String tTokenValue                 = null;
    public String videoName                   = null;
    public String uploadedBy                  = null;
    public String videoDescription            = null;
    public String videoUploadDate             = null;
    public String imageThumnailUrl            = null;
}
