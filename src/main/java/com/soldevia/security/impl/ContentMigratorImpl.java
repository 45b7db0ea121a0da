package com.soldevia.security.impl;

import android.content.Context;

import com.soldevia.security.challengeactivities.Migrator;
import com.soldevia.security.challengeactivities.WhiteListFileMigrator;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.spi.ContentMigrator;

import java.io.File;

/**
 * This class provides API for migrating the content. The content is moved form
 * temp path to shared path after encryption.
 * 
 */
public class ContentMigratorImpl implements ContentMigrator {

	/**
	 * Nothing is checked at construction, so null or missing paths only surface when a migration
	 * method runs.
	 */
	private Context context = null;
	private String migratePath = null;
	private String sharedPath = null;
    private boolean isHardwareBased = false;
			
	/**
	 * Creates Instance of ContentMigratorImpl
	 * 
	 * @param context
	 *            - Contex of Current Application
	 * @param migrationDirPath
	 *            - Migration Path
	 */
	public ContentMigratorImpl(Context context, String migrationDirPath) throws SecurityException {
		// The one-argument-less form leaves isHardwareBased false, so migration is software-based.
		this.context = context;
		this.migratePath = migrationDirPath;
	}
	
	/**
	 * Creates Instance of ContentMigratorImpl
	 * 
	 * @param context
	 *            - Contex of Current Application
	 * @param migrationDirPath
	 *            - Migration Path
     * @param isHardwareBased if <code>true</code> then returns HardwareBased ContentMigrator otherwise returns Software based ContentMigrator
	 */
	public ContentMigratorImpl(Context context, String migrationDirPath, boolean isHardwareBased) throws SecurityException {
		this.context = context;
		this.migratePath = migrationDirPath;
        this.isHardwareBased = isHardwareBased;
	}

	/**
	 * Setting path of the folder where shared (content) is placed.
	 * 
	 * 
	 */
	@Override
	public void setSharedFolderPath(String sharedPath) {
		this.sharedPath = sharedPath;
	}

	/**
	 * This function is responsible for encrypting the files, which are placed
	 * in the migration directory and moving the content to shared path from
	 * migration path.
	 * 
	 * @return True if the migration is successful
	 * @throws SecurityException if error occurs
	 */
	@Override
	public boolean startMigration() throws SecurityException {
		// sharedPath is whatever setSharedFolderPath last stored, or null if it was never called.
		Migrator migrator = new Migrator(context, sharedPath, isHardwareBased);
		// new File(String) throws NullPointerException for a null path, so a null migrationDirPath
		// fails here.
		File srcFile = new File(migratePath);
		return migrator.migrate(srcFile);
	}
	
	/**
	 * This function is responsible for encrypting the white listing file, which are placed
	 * in the migration path.
	 * 
	 * @param whiteListFilePath the complete path of the white listing plain text file
	 * 
	 * @return True if the migration is successful
	 * 
	 * @throws SecurityException if error occurs
	 */
	@Override
	public boolean migrateWhiteListingFile(String whiteListFilePath) throws SecurityException{
		// The path is passed through without an existence check here; the migrator decides how a
		// missing file is reported.
		WhiteListFileMigrator fileMigrator = new WhiteListFileMigrator(context, isHardwareBased);
		return fileMigrator.migrateWhiteListFile(whiteListFilePath);
	}
}
