// Stand-in for the Dropbox Sync library's DbxAccount: a linked account whose Dropbox is a local
// folder in the app's files directory.
package com.dropbox.sync.android;

import java.io.File;

public class DbxAccount {
	final File folder;

	DbxAccount(File folder) {
		this.folder = folder;
	}
}
