// Stand-in for the Dropbox Sync library's DbxFile: a file in the account's local folder.
package com.dropbox.sync.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DbxFile {
	private final File file;

	DbxFile(File file) {
		this.file = file;
	}

	public FileInputStream getReadStream() throws IOException {
		return new FileInputStream(file);
	}

	/**
	 * shouldSteal is ignored and the file is always copied, where the library may move the source.
	 */
	public void writeFromExistingFile(File source, boolean shouldSteal) throws IOException {
		Files.copy(source.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public void close() {
		// Each read or write opens and closes its own stream, so nothing stays open here.
	}
}
