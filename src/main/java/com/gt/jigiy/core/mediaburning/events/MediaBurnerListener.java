/*
 * Joins the library, authoring, image and burning listener interfaces into one type, so a single
 * object can receive every media burner callback.
 */
package com.gt.jigiy.core.mediaburning.events;

import com.gt.jgloss.jmediaburner.authoringmanagement.events.AuthoringManagementListener;
import com.gt.jgloss.jmediaburner.burningmanagement.events.BurningManagementListener;
import com.gt.jgloss.jmediaburner.events.JMediaBurnerLibraryListener;
import com.gt.jgloss.jmediaburner.imagemanagement.events.ImageManagementListener;

public interface MediaBurnerListener extends JMediaBurnerLibraryListener, AuthoringManagementListener, ImageManagementListener, BurningManagementListener{
    
}
