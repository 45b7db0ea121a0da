/*
 * Plain holder of one migration record: Migrator fills the path, the status ("1", "0" or "-1" as
 * text) and the date. The id changes only through setId and stays 0 otherwise.
 */
package com.soldevia.security.db.dao;

/**
 * 
 * @ClassName: FileMigration
 * @Description: This POJO is one row of the filemigrations table: a content file's path and its
 *               migration status with the date it was recorded
 *
 */
public class FileMigration {

	private int id;
	private String filePath;
	private String status;
	private String date;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
