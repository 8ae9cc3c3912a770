/*
 * A callback interface that takes a key and value pair through onEvict.
 */
package com.pridevex.roadofkings.util;

public interface EvictionListener {
    public void onEvict(Object key, Object value);
}
