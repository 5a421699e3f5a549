// Stand-in for the Dropbox Sync library's DbxPath: a path below the Dropbox root.
package com.dropbox.sync.android;

public class DbxPath {
	public static final DbxPath ROOT = new DbxPath(null, "");

	final String path;

	public DbxPath(DbxPath parent, String name) {
		// No leading slash, unlike the library's paths.
		path = parent == null || parent.path.isEmpty() ? name : parent.path + "/" + name;
	}
}
