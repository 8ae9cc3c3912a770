/*
 * Pairs a callback with arguments fixed when it was added to a MultiCallback. invoke passes the
 * fixed arguments when there are any, and otherwise passes the ones given at call time.
 */
package com.pridevex.roadofkings.util;

class BoundCallback {
    final MultiCallback owner;
    private Callback callback;
    private Object[] args;
    
    public BoundCallback(MultiCallback owner, Callback callback, Object[] args) {
        this.owner = owner;
        this.callback = callback;
        this.args = args;
    }
    
    public Object invoke(Object result, Object[] bindings) {
        assert(bindings.length == 0 || this.args.length == 0);
        return this.args.length > 0 ? callback.call(result, this.args) :
            callback.call(result, bindings);
    }
}
