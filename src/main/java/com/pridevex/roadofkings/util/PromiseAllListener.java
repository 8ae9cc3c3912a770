/*
 * Passes a promise's result to its PromiseAll, taking the promise from the bound argument. It
 * returns the value unchanged, so later callbacks on that promise still see it.
 */
package com.pridevex.roadofkings.util;

class PromiseAllListener implements Callback {
    final PromiseAll owner;
    
    PromiseAllListener(PromiseAll owner) {
        this.owner = owner;
    }
    
    @Override
    public Object call(Object value, Object... args) {
        owner.onResolved((Promise)args[0],value);
        return value;
    }
}
