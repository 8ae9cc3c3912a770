/*
 * Turns the result of the login request into a LoginResult. A status of 200 marks success and may
 * store the session cookie on the SessionClient. Any other status keeps the failure flag, and a
 * non-HTTP result, such as the Throwable from a failed request, keeps all the defaults.
 */
package com.pridevex.roadofkings.session;

import com.badlogic.gdx.Net;
import com.pridevex.roadofkings.util.Callback;

/** Parses the login response and remembers the sessionid from the server so that it can be
    used in later requests. */
class LoginResponseParser implements Callback {
    final SessionClient client;
    
    LoginResponseParser(SessionClient client) {
        this.client = client;
    }
    
    @Override
    public Object call(Object response, Object... args) {
        LoginResult result = new LoginResult();
        if(response instanceof Net.HttpResponse) {
            Net.HttpResponse resp = (Net.HttpResponse)response;
            if(resp.getStatus().getStatusCode() == 200) {
                String setCookie = resp.getHeader("Set-Cookie");
                if(setCookie != null) {
                    // Split out sessionid, drop the other fields.
                    int start = setCookie.indexOf("sessionid=");
                    // Example: in "sessionid=abc; Path=/" start is 0, and the search for ';'
                    // begins at 10 and finds 13, so "abc" is stored. When no ';' follows, the
                    // value runs to the end of the header.
                    int end = setCookie.indexOf(';', start + "sessionid=".length());
                    if (start >= 0) client.cookie = setCookie.substring(start + "sessionid=".length(), end < 0 ? setCookie.length() : end);
                }
                result.success = true;
            }
            // For every HTTP response, whether it succeeded or not, the body text replaces the
            // default failure message.
            result.message = resp.getResultAsString();
        }
        return result;
    }
}
