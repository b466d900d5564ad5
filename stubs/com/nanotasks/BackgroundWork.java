/*
 * Stand-in for nanotasks' background work (com.nanotasks).
 */
package com.nanotasks;

public interface BackgroundWork<T> {
    T doInBackground() throws Exception;
}
