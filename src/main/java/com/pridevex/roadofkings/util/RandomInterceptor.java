/*
 * Lets a hook replace a random integer drawn from an inclusive range with another value.
 */
package com.pridevex.roadofkings.util;

public interface RandomInterceptor {
    public int adjust(int minInclusive, int maxInclusive, int inputValue);
}
