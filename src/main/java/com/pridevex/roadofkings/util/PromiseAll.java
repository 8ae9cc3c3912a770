/*
 * Gathers a mix of promises and plain values into one array result, kept in the original order.
 * Plain values are ready at once. Each promise gets a listener that writes its result into the
 * matching slot, and the slot that fills last resolves this promise with the array. With no
 * promises, or only resolved ones, it resolves inside the constructor.
 */
package com.pridevex.roadofkings.util;

import com.badlogic.gdx.utils.Array;

/** Resolves with the array of all values once every given promise has resolved. */
public class PromiseAll extends Promise {
    private Promise[] promises;
    private Object[] values;
    private boolean[] ready;
    
    public PromiseAll(Array values) {
        this(values.toArray(Object.class));
    }
    
    public PromiseAll(Object... values) {
        promises = new Promise[values.length];
        this.values = new Object[values.length];
        ready = new boolean[values.length];
        
        for(int i = 0; i < values.length; ++i) {
            Object v = values[i];
            if(v instanceof Promise) {
                this.promises[i] = (Promise)v;
                this.values[i] = null;
                this.ready[i] = false;
            } else {
                this.promises[i] = null;
                this.values[i] = v;
                this.ready[i] = true;
            }
        }
        
        for(Promise promise: promises)
            if(promise != null)
                promise.then(new PromiseAllListener(this),promise);
        
        // Skipped when the listeners above have already completed the array, since a second
        // resolve would throw.
        if(!resolved) {
            boolean done = true;
            for(boolean isReady: ready) done &= isReady;
            if(done) resolve(this.values);
        }
    }
    
    void onResolved(Promise promise, Object value) {
        boolean done = true;
        for(int i = 0; i < promises.length; ++i) {
            if(promises[i] == promise) {
                values[i] = value;
                ready[i] = true;
            }
            done &= ready[i];
        }
        // The result is this values array itself, not a copy.
        if(done) resolve(values);
    }
}
