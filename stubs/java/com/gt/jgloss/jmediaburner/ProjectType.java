/*
 * Stand-in for the outside disc-burning library's project types, which can't be had here.
 */
package com.gt.jgloss.jmediaburner;

public class ProjectType {

    public static final int VIDEO_DVD = 1;
}
