/*
 * A single-threaded chain of callbacks over one result. Each callback receives the current result,
 * and its return value replaces that result for the callbacks after it. Callbacks added before
 * resolve wait in a queue; once the promise is resolved, then runs them at once. When a callback
 * returns another Promise, the chain pauses until that promise resolves and then continues with
 * its result. processQueue walks nested promises with its own stack rather than by recursion, and
 * blockCount marks a promise that is waiting on another.
 */
package com.pridevex.roadofkings.util;

import com.badlogic.gdx.utils.Array;

import org.mozilla.javascript.Wrapper;

public class Promise {
    /**
     * Means there is no value yet. It is distinct from null, which is a valid result, and it is
     * compared by reference.
     */
    public static final Object NO_RESULT = "NO_RESULT";
    public static final Callback IDENTITY = new IdentityCallback();

    private static int nextId = 0;

    /** Set while a callback runs, so that processQueue() is not entered recursively. */
    private boolean resolving = false;

    /** The list of tasks still to run. */
    private Array pending = new Array();

    /** Number of asynchronous tasks still to wait for. */
    private int blockCount = 0;

    /** Indicates whether this has been associated with a value (including null) yet. */
    public boolean resolved = false;

    public Object result = NO_RESULT;
    public String id;

    public Promise() {
        // Each new promise takes the next number, so ids run 0, 1, 2 in order of creation.
        id = String.valueOf(nextId++);
    }

    public void then(Callback callback, Object... extraArgs) {
        pending.add(new PendingCallback(this,callback,extraArgs));
        // On a promise that is already resolved, the new callback runs at once, on the calling
        // thread, against the current result. Earlier callbacks may already have replaced that
        // result.
        if(resolved) { processQueue(); }
    }

    public void block() {
        blockCount++;
    }

    public void resolve(Object value) {
        // resolve may be called only once, and that includes failures, such as HttpDeferred
        // resolving with a Throwable. A second call throws.
        if(resolved)
            throw new RuntimeException("ERROR: Deferred already called.");
        setResult(value);
        resolved = true;
        processQueue();
    }

    public void processQueue() {
        if(!resolving) {
            // path is a stack of the promises being driven. The top one is processed, a parent
            // that is handed a result is pushed, and a promise whose queue is empty is popped so
            // the one below can continue.
            Array path = new Array();
            // Move up a level.
            path.add(this);
            while(path.size > 0) {
                Promise deferred = (Promise)path.get(path.size - 1);
                // A blocked promise stops all processing. Its remaining entries run when the
                // promise it waits on resolves and hands back its result.
                if(deferred.blockCount > 0)
                    return;
                boolean pop = true;
                // Process on the current level.
                while(deferred.pending.size > 0) {
                    PendingCallback cb = (PendingCallback)deferred.pending.removeIndex(0);
                    Callback callback = cb.callback;
                    Object[] args = cb.args;
                    // An IDENTITY entry is the hand-back queued by a waiting parent. This
                    // promise's result moves to the parent held in args[0], the parent's
                    // blockCount drops, and the parent is pushed so its own queue can resume.
                    if(callback == IDENTITY) {
                        // Move down a level.
                        Promise sub = (Promise)args[0];
                        sub.setResult(deferred.result);
                        deferred.result = null;
                        // Should resolve immediately, by definition.
                        sub.blockCount--;
                        path.add(sub);
                        pop = false;
                        break;
                    } else {
                        // While resolving is set, a callback that calls then on this promise
                        // cannot re-enter processQueue. Its new entry is picked up by the loop
                        // above instead.
                        deferred.resolving = true;
                        try {
                            deferred.setResult(callback.call(deferred.result,args));
                        } finally {
                            deferred.resolving = false;
                        }
                        if(deferred.result instanceof Promise) {
                            Promise sub = (Promise)deferred.result;
                            Object inner = sub.result;
                            // The chain waits if the returned promise has no result yet, holds a
                            // promise, or is itself blocked. For example, a callback that returns
                            // Promise.resolvedWith(5) continues at once with 5, while a callback
                            // that returns an unresolved promise blocks this one.
                            if(inner == NO_RESULT || inner instanceof Promise || sub.blockCount > 0) {
                                // Wait for sub, which hands its result back to this level.
                                deferred.block();
                                // The hand-back is queued on sub after sub's earlier callbacks.
                                // Those callbacks run first, so the parent receives sub's result
                                // as they leave it.
                                sub.pending.add(new PendingCallback(this,IDENTITY,new Object[]{deferred}));
                                break;
                            } else {
                                // Need to avoid recursion on deep chains, so explode out a
                                // simple case to inline.
                                sub.result = null;
                                deferred.setResult(inner);
                            }
                        }
                    }
                }
                if(pop) path.removeIndex(path.size - 1);
            }
        }
    }

    private void setResult(Object obj) {
        // Results wrapped in Rhino's Wrapper are unwrapped, so callbacks receive the underlying
        // Java object.
        result = obj instanceof Wrapper ? ((Wrapper)obj).unwrap() : obj;
    }

    public static Promise resolvedWith(Object result) {
        Promise d = new Promise();
        d.resolve(result);
        return d;
    }
}
