/*
 * Sends one result to several callbacks in the order they were added. It returns a PromiseAll over
 * their return values, so any returned Promise is waited for, while plain values count as ready at
 * once.
 */
package com.pridevex.roadofkings.util;

import com.badlogic.gdx.utils.Array;

public class MultiCallback implements Callback {
    private Array callbacks = new Array();

    public void addCallback(Callback callback_func, Object... bindings) {
        callbacks.add(new BoundCallback(this,callback_func,bindings));
    }

    @Override
    public Object call(Object result, Object... bindings) {
        Object[] valueArray = new Object[callbacks.size];
        for(int i = 0; i < callbacks.size; ++i)
            valueArray[i] = ((BoundCallback)callbacks.get(i)).invoke(result,bindings);
        return new PromiseAll(valueArray);
    }
}
