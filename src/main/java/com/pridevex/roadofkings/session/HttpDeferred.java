/*
 * Connects libGDX's HTTP listener to the Promise chain. SessionClient passes an instance to
 * Gdx.net.sendHttpRequest and returns the same object so callers can attach callbacks. A response
 * resolves the promise with a copy whose body is already buffered, while a failure or cancellation
 * resolves it with a Throwable, so each callback must check the type of its result. then and
 * resolve share one queue across threads, which is why they are synchronized.
 */
package com.pridevex.roadofkings.session;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.pridevex.roadofkings.util.Callback;
import com.pridevex.roadofkings.util.Promise;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** A Promise that is resolved with the outcome of an async HTTP request. */
class HttpDeferred extends Promise implements Net.HttpResponseListener {
    final SessionClient client;
    
    HttpDeferred(SessionClient client) {
        this.client = client;
    }

    // The answer arrives on the network thread while the game thread may still be adding
    // callbacks; without the lock a callback can run twice or never.
    @Override
    public synchronized void then(Callback callback, Object... extraArgs) {
        super.then(callback, extraArgs);
    }

    /**
     * resolve runs the whole callback queue while it holds the lock, so a callback added from
     * another thread waits until that run is over.
     */
    @Override
    public synchronized void resolve(Object value) {
        super.resolve(value);
    }

    @Override
    public void handleHttpResponse(final Net.HttpResponse response) {
        // The body is read now: libGDX closes the connection once this returns, and a callback
        // may be added only after that.
        final byte[] body = response.getResult();
        // All three body getters read the buffered bytes, so the body can be read more than once.
        // Status and headers are still taken from the original response.
        resolve(new Net.HttpResponse() {
            public byte[] getResult() { return body; }
            public String getResultAsString() { return new String(body, StandardCharsets.UTF_8); }
            public InputStream getResultAsStream() { return new ByteArrayInputStream(body); }
            public HttpStatus getStatus() { return response.getStatus(); }
            public String getHeader(String name) { return response.getHeader(name); }
            public Map<String, List<String>> getHeaders() { return response.getHeaders(); }
        });
    }

    @Override
    public void failed(Throwable t) {
        // The error itself becomes the result.
        resolve(t);
    }

    @Override
    public void cancelled() {
        // Callbacks see a cancellation the same way as a failure: a RuntimeException that carries
        // this message.
        failed(new RuntimeException("Request cancelled"));
    }
}
