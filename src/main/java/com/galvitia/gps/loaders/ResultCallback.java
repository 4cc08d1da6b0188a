/*
 * Receives whatever a BaseLoader delivers, which is null when the fetch failed or returned
 * nothing.
 */
package com.galvitia.gps.loaders;

public interface ResultCallback<T> {

    void onResult(T result);
}
