/*
 * Empty final class with no fields or methods.
 */
package com.pridevex.roadofkings;

public final class ResourceRoot {
}
