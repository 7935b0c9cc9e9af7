/*
 * Stand-in for the outside disc-burning library's burning events.
 */
package com.gt.jgloss.jmediaburner.burningmanagement.events;

public interface BurningManagementListener {

    public void onBurningStarted(String name);

    public void onBurningError(String name, String error);

    public void onBurningProgress(String name, String progress);

    public void onBurningFinished(String name);

    public void onBurningCancelled(String name);
}
