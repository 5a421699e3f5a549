// Stand-in for the Dropbox Sync library's DbxFileSystem: the account's files are the files of its
// local folder. Failures throw IOException.
package com.dropbox.sync.android;

import java.io.File;
import java.io.IOException;

public class DbxFileSystem {
	private final File root;

	private DbxFileSystem(File root) {
		this.root = root;
	}

	/**
	 * Only makes a local folder; the library's file system syncs with the Dropbox server.
	 */
	public static DbxFileSystem forAccount(DbxAccount account) throws IOException {
		if (!account.folder.isDirectory() && !account.folder.mkdirs()) {
			throw new IOException("cannot reach " + account.folder);
		}
		return new DbxFileSystem(account.folder);
	}

	public boolean exists(DbxPath path) {
		return new File(root, path.path).exists();
	}

	public DbxFile open(DbxPath path) throws IOException {
		File file = new File(root, path.path);
		if (!file.isFile()) {
			throw new IOException("no such file: " + path.path);
		}
		return new DbxFile(file);
	}

	public DbxFile create(DbxPath path) throws IOException {
		File file = new File(root, path.path);
		if (!file.createNewFile()) {
			throw new IOException("already exists: " + path.path);
		}
		return new DbxFile(file);
	}
}
