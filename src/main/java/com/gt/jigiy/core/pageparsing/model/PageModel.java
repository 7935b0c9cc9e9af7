/*
 * Holds one parsed page: a single main video plus two growable lists of SubVideo entries, one for
 * related videos and one for series videos. Callers fill it through the add methods and read it
 * back by index or, for related videos only, by URL. The main video stays null until
 * addMainVideoToPageModel sets it.
 */
package com.gt.jigiy.core.pageparsing.model;

import java.util.Vector;

/*
 * Models an entire page of grabbed video data... this consists of the main video, a list of
 * sub videos, and possibly a list of series videos
 */

public class PageModel
{
    private MainVideo mv;
    /**
     * Capacity starts at 1 and grows by 1 each time the Vector is full.
     */
    private Vector<SubVideo> SubVideos = new Vector<SubVideo>(1,1);
    private Vector<SubVideo> SeriesVideos = new Vector<SubVideo>(1,1);

    public PageModel()
    {

    }
    
    public void addMainVideoToPageModel(final MainVideo mv)
    {
        this.mv = mv;
    }


    public MainVideo getMainVideo()
    {
        return this.mv;
    }

    /**
     * Vector.get throws ArrayIndexOutOfBoundsException when index is below 0 or at least
     * subVideosAmount().
     */
    public SubVideo SubVideoAtIndex(final int index)
    {
        return SubVideos.get(index);
    }

    public void AddSubVideoToPageModel(SubVideo sv)
    {
        SubVideos.add(sv);
    }

    public int subVideosAmount()
    {
        return SubVideos.size();
    }
    
    /**
     * Linear scan that returns the first entry whose videoURL equals url, or null when none
     * matches; later duplicates are never returned.
     */
    public SubVideo getSubVideoByUrl(String url)
    {
       SubVideo subv = null;

       for(int i=0; i<SubVideos.size(); i++)
       {
           if(SubVideos.get(i).videoURL.equals(url) == true)
           {
               subv = SubVideos.get(i);
               break;
           }
       }

       return subv;
    }

    public void addSeriesVideoToPageModel(SubVideo aSeriesVideo)
    {
        this.SeriesVideos.add(aSeriesVideo);
    }

    public SubVideo seriesVideoAtIndex(final int idx)
    {
        return this.SeriesVideos.get(idx);
    }

    public int seriesVideoCount()
    {
        return this.SeriesVideos.size();
    }
}
