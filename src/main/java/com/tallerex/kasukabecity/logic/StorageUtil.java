/*
 * Reads, writes and deletes byte files under a relative path. Files go to external storage on iOS
 * and to local storage on every other platform. A save may first write a ".bk" backup copy, which
 * can be read back on its own. All public methods are static synchronized, so they run one at a
 * time across the whole class.
 */
package com.tallerex.kasukabecity.logic;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public class StorageUtil {

	private static final String BACKUP_EXTENSION = ".bk";

	private StorageUtil() {
	}

	public synchronized static void save(String path, byte[] value) throws Exception {
		// The false argument overwrites any existing file rather than appending.
		getFileHandle(path).writeBytes(value, false);
	}

	/**
	 * 一旦バックアップを生成してから、実データにコピーする。
	 */
	public synchronized static void createBackupAndSave(String path, byte[] value) throws Exception {
		// The backup is fully written before the main file is touched. If the copy below fails,
		// loadFromBackup still returns the new data.
		FileHandle backup = getFileHandle(path + BACKUP_EXTENSION);
		backup.writeBytes(value, false);
		FileHandle handle = getFileHandle(path);
		if (handle.exists()) {
			handle.delete();
		}
		backup.copyTo(handle);
	}

	public synchronized static byte[] load(String path) throws Exception {
		return getFileHandle(path).readBytes();
	}

	public synchronized static byte[] loadFromBackup(String path) throws Exception {
		return load(path + BACKUP_EXTENSION);
	}

	public synchronized static void delete(String path) throws Exception {
		getFileHandle(path).delete();
	}

	private static FileHandle getFileHandle(String path) {
		Application.ApplicationType type = Gdx.app.getType();
		// Must agree with getFileType, which maps each platform to the same storage kind.
		return type == Application.ApplicationType.iOS ? Gdx.files.external(path) : Gdx.files.local(path);
	}

	public synchronized static Files.FileType getFileType() {
		switch (Gdx.app.getType()) {
		case iOS:
			return Files.FileType.External;
		default:
			return Files.FileType.Local;
		}
	}

}
