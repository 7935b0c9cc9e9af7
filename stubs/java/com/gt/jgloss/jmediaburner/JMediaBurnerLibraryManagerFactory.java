/*
 * Stand-in for the outside disc-burning library's factory, which can't be had here.
 */
package com.gt.jgloss.jmediaburner;

public class JMediaBurnerLibraryManagerFactory {

    public static JMediaBurnerLibraryManager getNewInstance() {
        return new JMediaBurnerLibraryManager();
    }
}
