/*
 * Re-keys content files under the retailer key and moves them to the shared folder. The
 * constructor loads the hex retailer key from the database and picks a hardware (SAM) or software
 * migration provider for it. migrate walks the files, migrateFile rewrites each header in place,
 * and record stores one filemigrations row per file. The retailer key is purged through the
 * provider only after the whole pass.
 */
package com.soldevia.security.challengeactivities;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.cipher.impl.MigrationSAMCipherProviderImpl;
import com.soldevia.security.cipher.impl.MigrationSWCipherProviderImpl;
import com.soldevia.security.cipher.spi.MigrationCipherProvider;
import com.soldevia.security.db.dao.FileMigration;
import com.soldevia.security.db.dao.RetailerKeys;
import com.soldevia.security.db.dbhandler.FileMigrationHandler;
import com.soldevia.security.db.dbhandler.RetailerKeyHandler;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.util.SecurityUtility;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Migrates the encrypted content files of a folder: each file's key (bytes 6-21, after the 6-byte
 * version block) is re-encrypted with the retailer key, its migration flag (byte 5) is set to 1,
 * and the file is moved to the shared folder. Each file's status is recorded in the filemigrations
 * table: "1" migrated, "0" failed, "-1" invalid (not a file waiting for migration).
 */
public class Migrator {

	private static final String MIGRATOR_TAG = "Migrator";
	private static final int VERSION_BLOCK_SIZE = 6;
	private static final int MIGRATION_FLAG_INDEX = 5;
	/**
	 * The header read is VERSION_BLOCK_SIZE + KEY_SIZE = 22 bytes, so a file shorter than 22 bytes
	 * is reported as "-1".
	 */
	private static final int KEY_SIZE = 16;

	private final String sharedPath;
	private final MigrationCipherProvider provider;
	private final FileMigrationHandler migrationHandler;

	public Migrator(Context context, String sharedPath, boolean isHardwareBased) throws SecurityException {
		this.sharedPath = sharedPath;
		// A missing retailer key aborts construction, so a Migrator never exists without a
		// provider.
		RetailerKeys key = new RetailerKeyHandler(context, "velvinor.db", null, 1).getRetailerKey();
		if (key == null) {
			throw new SecurityException("Retailer key not found.");
		}
		byte[] encRetailerKey = SecurityUtility.decodeBase16(key.getRetailerKey());
		if (isHardwareBased) {
			this.provider = new MigrationSAMCipherProviderImpl(context, encRetailerKey, false);
		} else {
			this.provider = new MigrationSWCipherProviderImpl(context, encRetailerKey, false);
		}
		this.migrationHandler = new FileMigrationHandler(context, "velvinor.db", null, 1);
	}

	/**
	 * Migrates every file of the folder (or the one file given), then purges the retailer key
	 * unless a file failed ("0"), whose key still needs it.
	 * 
	 * @return true when every file was migrated
	 */
	public boolean migrate(File source) throws SecurityException {
		// A source that is not a directory, including one that does not exist, is wrapped as a
		// one-element array; a missing path is then skipped by isFile below, so migrate returns
		// true and purges the key.
		File[] files = source.isDirectory() ? source.listFiles() : new File[] { source };
		if (files == null) {
			throw new SecurityException("File Not Found.");
		}
		boolean success = true;
		boolean writeFailed = false;
		// Subdirectories are skipped, not descended into. Statuses 1 and -1 give false but still
		// purge the key; statuses 1 and 0 give false and keep it.
		for (File file : files) {
			if (file.isFile()) {
				String status = migrateFile(file);
				record(file, status);
				success &= "1".equals(status);
				writeFailed |= "0".equals(status);
			}
		}
		if (!writeFailed) {
			provider.purgeRetailerKey();
		}
		return success;
	}

	private String migrateFile(File file) throws SecurityException {
		byte[] header = new byte[VERSION_BLOCK_SIZE + KEY_SIZE];
		RandomAccessFile content = null;
		try {
			content = new RandomAccessFile(file, "rw");
			// A short read, or a flag that is already non-zero, marks the file "-1" and leaves it
			// untouched and in place.
			if (content.read(header) != header.length || header[MIGRATION_FLAG_INDEX] != 0) {
				return "-1";
			}
			byte[] encKey = new byte[KEY_SIZE];
			System.arraycopy(header, VERSION_BLOCK_SIZE, encKey, 0, KEY_SIZE);
			byte[] reEncryptedKey = provider.migrateKey(encKey);
			// The new key's length is checked before anything is written, so a wrong-sized result
			// leaves the file unchanged and reported as "0".
			if (reEncryptedKey.length != KEY_SIZE) {
				return "0";
			}
			// The flag is set only after the key bytes are written, so an IOException between the
			// two writes leaves the flag at 0.
			content.seek(VERSION_BLOCK_SIZE);
			content.write(reEncryptedKey);
			content.seek(MIGRATION_FLAG_INDEX);
			content.write(1);
		} catch (IOException e) {
			Log.e(MIGRATOR_TAG, e.getMessage(), e);
			return "0";
		} finally {
			if (content != null) {
				try {
					content.close();
				} catch (IOException e) {
					Log.e(MIGRATOR_TAG, e.getMessage(), e);
				}
			}
		}
		// The move happens after the file is closed; if renameTo returns false, the header is
		// already rewritten and flagged, but the file stays where it was and is reported as "0".
		return file.renameTo(new File(sharedPath, file.getName())) ? "1" : "0";
	}

	private void record(File file, String status) {
		FileMigration migration = new FileMigration();
		migration.setFilePath(file.getAbsolutePath());
		migration.setStatus(status);
		// The timestamp uses the device clock and default locale, in the same pattern as
		// RetailerKeys.
		migration.setDate(new SimpleDateFormat("MMM/dd/yyyy HH:mm:ss").format(new Date()));
		migrationHandler.insert(migration, migrationHandler.getWritableDatabase());
	}
}
