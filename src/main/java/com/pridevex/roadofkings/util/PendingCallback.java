/*
 * One queued entry of a Promise, holding a callback and its extra arguments; processQueue runs the
 * entries in the order they were added.
 */
package com.pridevex.roadofkings.util;

class PendingCallback {
    final Promise promise;
    public Callback callback;
    public Object[] args;
    
    public PendingCallback(Promise promise, Callback callback, Object[] args) {
        this.promise = promise;
        this.callback = callback;
        this.args = args;
    }
}
