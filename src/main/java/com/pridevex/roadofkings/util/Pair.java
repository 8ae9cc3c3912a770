/*
 * A mutable pair compared by class and by equals on both fields.
 */
package com.pridevex.roadofkings.util;

public class Pair<A, B> {
    public A first;
    public B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object otherObject) {
        if (this == otherObject) return true;
        // equals needs a non-null argument because it calls getClass on it, and both fields must
        // be non-null.
        if (getClass() != otherObject.getClass()) return false;
        Pair other = (Pair)otherObject;
        return (this.first.equals(other.first)) && (this.second.equals(other.second));
    }

    @Override
    public int hashCode() {
        // The sum of both hash codes, so swapping the fields gives the same hash.
        return this.first.hashCode() + this.second.hashCode();
    }
}
