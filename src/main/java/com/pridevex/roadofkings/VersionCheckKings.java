/*
 * Game variant that checks for a newer build before play. Login records the user name with the
 * crash reporter, then fetches a version file from the static server. VersionResponseHandler
 * compares that file with getVersion and either continues to anonymous login or opens the update
 * prompt. Fetch errors open a retry-or-quit dialog whose retry reruns checkVersion, and accepting
 * the update calls downloadApk.
 */
package com.pridevex.roadofkings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.crittercism.app.Crittercism;
import com.pridevex.roadofkings.util.Promise;

public class VersionCheckKings extends RoadOfKings {
    public VersionCheckKings(String[] args) {
        super(args);
    }

    @Override
	protected Promise loginWithFallback(String name, String password) {
		Crittercism.setUsername(name);
		return checkVersion();
	}

	final Promise checkVersion() {
		// The response or error reaches VersionResponseHandler; the same promise is returned so
		// callers can chain further steps.
		final Promise promise = accountService.fetchStatic("android/version.txt");
		promise.then(new VersionResponseHandler(this));
		return promise;
	}

 	final Promise showServerError(String message) {
    	final Promise promise = this.platform.showChoiceDialog(
    			Strings.get("SERVER_ERROR_TITLE"), 
    			Strings.get("SERVER_ERROR_TEXT") + message, 
    			Strings.get("RETRY"), Strings.get("QUIT"));
    	promise.then(new RetryChoiceHandler(this));
    	return promise;
    }

    final Promise showNewVersionPrompt() {
    	final Promise promise = this.platform.showChoiceDialog(
    			Strings.get("NEW_VERSION_TITLE"), 
    			Strings.get("NEW_VERSION_TEXT"), 
    			Strings.get("DOWNLOAD"), Strings.get("QUIT"));
    	promise.then(new DownloadChoiceHandler(this));
    	return promise;
    }

    @SuppressLint("NewApi")
	final void downloadApk() {
		final Activity context = (Activity)this.platform;
		String appName = context.getApplicationContext().getPackageName();
		// The APK name is the last segment of the package name: com.pridevex.roadofkings gives
		// roadofkings.apk.
		String apkName = appName.substring(appName.lastIndexOf('.') + 1) + ".apk";
		final Uri rsrc = Uri.parse(this.accountService.buildStaticUrl("android/"+apkName));
		// DownloadManager needs API 9 or later, so older devices hand the URL to a viewer activity
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			DownloadManager.Request req = new DownloadManager.Request(rsrc);
			req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);
			// The completion notification setting needs API 11 or later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			}
			final DownloadManager manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
			manager.enqueue(req);
		} else {
			context.startActivity(new Intent(Intent.ACTION_VIEW).setData(rsrc));
		}
	}
}
