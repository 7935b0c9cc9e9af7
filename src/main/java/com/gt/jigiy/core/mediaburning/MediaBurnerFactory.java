/*
 * Returns a new MediaBurnerImpl on every call, so workers are never shared between instances.
 */
package com.gt.jigiy.core.mediaburning;

public class MediaBurnerFactory {

    public static MediaBurner getNewInstance() {
        return new MediaBurnerImpl();
    }
}
