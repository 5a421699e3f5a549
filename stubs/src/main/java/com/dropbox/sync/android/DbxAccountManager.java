// Stand-in for the Dropbox Sync library's DbxAccountManager, which no registry serves. Only the
// members MainActivity calls. The sign-in is a plain stand-in: startLink marks the account linked
// and starts an activity for result, so the host hands the sign-in's result back to the caller.
package com.dropbox.sync.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;

public class DbxAccountManager {
	// The link is kept in the app's preferences, so every screen's manager sees the same account.
	private final SharedPreferences preferences;
	private final File dropboxFolder;

	private DbxAccountManager(Context context) {
		preferences = context.getSharedPreferences("dropbox", Context.MODE_PRIVATE);
		dropboxFolder = new File(context.getFilesDir(), "dropbox");
	}

	public static DbxAccountManager getInstance(Context context, String appKey, String appSecret) {
		return new DbxAccountManager(context);
	}

	public boolean hasLinkedAccount() {
		return preferences.getBoolean("linked", false);
	}

	public DbxAccount getLinkedAccount() {
		return hasLinkedAccount() ? new DbxAccount(dropboxFolder) : null;
	}

	public void startLink(Activity activity, int requestCode) {
		// Marks the account linked before the sign-in result arrives, so a cancelled sign-in
		// leaves it linked; the library links only on success.
		preferences.edit().putBoolean("linked", true).commit();
		activity.startActivityForResult(new Intent("com.dropbox.sync.android.LINK"), requestCode);
	}

	public void unlink() {
		preferences.edit().putBoolean("linked", false).commit();
	}
}
