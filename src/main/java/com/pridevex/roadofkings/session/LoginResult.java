/*
 * Holds a login outcome, which begins as a failure with the localized failure text.
 */
package com.pridevex.roadofkings.session;

import com.pridevex.roadofkings.Strings;

public class LoginResult {
    public boolean success = false;
    public String message = Strings.get("LOGIN_FAILURE");
}
