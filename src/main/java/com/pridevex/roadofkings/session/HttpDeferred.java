package com.pridevex.roadofkings.session;

import com.badlogic.gdx.Net;
import com.pridevex.roadofkings.util.Promise;

/** A Promise that is resolved with the outcome of an async HTTP request. */
class HttpDeferred extends Promise implements Net.HttpResponseListener {
    final SessionClient client;
    
    HttpDeferred(SessionClient client) {
        this.client = client;
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse response) {
        resolve(response);
    }

    @Override
    public void failed(Throwable t) {
        // The error itself becomes the result.
        resolve(t);
    }

    @Override
    public void cancelled() {
        failed(new RuntimeException("Request cancelled"));
    }
}
