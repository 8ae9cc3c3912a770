/*
 * Sends the game's requests to the server and returns each one as a Promise that resolves with the
 * buffered response or with the error. login has to succeed first: its response parser stores the
 * session cookie, which fetchStatic and fetchSecretKey then send in a Cookie header. The server
 * address is read from the settings once, when the client is built.
 */
package com.pridevex.roadofkings.session;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.util.Promise;

import java.util.HashMap;

/** This handles interactions with a session on the server. */
public class SessionClient {
    /**
     * Only LoginResponseParser sets this, after a 200 login response. Until then, requests send
     * the text "sessionid=null".
     */
    String cookie;
    private HashMap params = new HashMap();
    /** The server's address; the "server" setting points it elsewhere. */
    private String server = RoadOfKings.instance.settings.getStringOrDefault("server", "https://www.game-studio.example");
    
    /** Attempt to login, requesting a sessionid or returning an error. */
    public Promise login(String user, String password) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        request.setUrl(server + "/rok/android_login/");
        // The same map is used for every login, so it is cleared first to drop the values from an
        // earlier call.
        params.clear();
        params.put("user", user);
        params.put("password", password);
        request.setContent(HttpParametersUtils.convertHttpParameters(params));
        Promise deferred = new HttpDeferred(this);
        Gdx.net.sendHttpRequest(request, (HttpDeferred)deferred);
        // If the response arrives before this line runs, then processes the queue at once, so the
        // parser still sees the response. Callbacks that callers add later on the returned promise
        // receive the LoginResult, not the raw response.
        deferred.then(new LoginResponseParser(this));
        return deferred;
    }
    
    /** Fetches a file from /static, sending the session cookie. */
    public Promise fetchStatic(String path) {
        String url = server + "/static/" + path;
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
        request.setUrl(url);
        // Loading of static data always requires the session cookie.
        request.setHeader("Cookie", "sessionid=" + cookie);
        Promise deferred = new HttpDeferred(this);
        Gdx.net.sendHttpRequest(request, (HttpDeferred)deferred);
        return deferred;
    }
    
    /** Builds the URL of a file under /static. No cookie goes with it. */
    public String buildStaticUrl(String path) {
        return "http" + server.substring(server.indexOf(':')) + "/static/" + path;
    }
    
    /** Requests the secret key for the current session. */
    public Promise fetchSecretKey() {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        request.setUrl(server + "/rok/android_secretkey/");
        // The key is only handed out for a logged-in session.
        request.setHeader("Cookie", "sessionid=" + cookie);
        Promise deferred = new HttpDeferred(this);
        Gdx.net.sendHttpRequest(request, (HttpDeferred)deferred);
        return deferred;
    }
}
