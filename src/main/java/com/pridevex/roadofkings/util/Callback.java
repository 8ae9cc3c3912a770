/*
 * A step in a Promise chain: it receives the current result plus extra arguments and returns the
 * next result.
 */
package com.pridevex.roadofkings.util;

public interface Callback {
    public Object call(Object result, Object... args);
}
