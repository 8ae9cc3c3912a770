/*
 * Returns its input unchanged. Promise uses its shared IDENTITY instance as the marker for handing
 * a result back to a waiting promise.
 */
package com.pridevex.roadofkings.util;

final class IdentityCallback implements Callback {
    @Override
    public Object call(Object result, Object... args) {
        return result;
    }
}
