/*
 * Picks the step after the version fetch. Status 200 with a version other than the running one
 * opens the update prompt, and 200 with the same version goes on to anonymous login. Any other
 * status, or a Throwable, opens the server-error dialog. Any other argument ends the chain with
 * null.
 */
package com.pridevex.roadofkings;

import com.badlogic.gdx.Net.HttpResponse;
import com.pridevex.roadofkings.util.Callback;

class VersionResponseHandler implements Callback {
    final VersionCheckKings owner;

	VersionResponseHandler(VersionCheckKings owner) {
		this.owner = owner;
	}

	@Override
	public Object call(Object arg, Object... args) {
		if (arg instanceof HttpResponse) {
			final HttpResponse result = (HttpResponse)arg;
			final int statusCode = result.getStatus().getStatusCode();
			if (statusCode == 200) {
				final String version = result.getResultAsString();
				// An exact string comparison, so any extra character in the fetched text counts as
				// a different version.
				if (!version.equals(owner.getVersion())) {
					return owner.showNewVersionPrompt();
				} else {
					return owner.loginAnonymous();
				}
			} else {
				return owner.showServerError("Bad Status " + statusCode);
			}
		} else if (arg instanceof Throwable) {
			return owner.showServerError(((Throwable)arg).getMessage());
		} else {
			return null;
		}
	}
}
