package trc.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import trc.common.database.ContentBundle;
import trc.common.database.ContentBundleInfo;
import trc.common.database.UserDB;

/**
 * Test support (under Robolectric): builds the sample content bundle from stubs/, zips it and
 * installs it as the app's bundle. NatDat.db is made from stubs/schema.sql and rows files.
 */
public class TestBundle {

	/**
	 * Rows loaded when build() is given no rows files.
	 */
	public static final String ROWS = "stubs/bundle-data.sql";

	/**
	 * Copies stubs/bundle into the folder and creates its NatDat.db from stubs/schema.sql and the
	 * given rows files (ROWS when none is given).
	 */
	public static File build(File folder, String... rowsFiles) throws IOException {
		folder.mkdirs();
		for (File file : new File("stubs/bundle").listFiles())
			Files.copy(file.toPath(), new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		File db = new File(folder, "NatDat.db");
		// Deleted first so the schema is created on an empty database, not over the last test's
		// one.
		db.delete();
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(db, null);
		run(database, "stubs/schema.sql");
		for (String rows : rowsFiles.length == 0 ? new String[] {ROWS} : rowsFiles)
			run(database, rows);
		database.close();
		// Removed so zip(), which takes every file in the folder, leaves it out of the bundle.
		new File(folder, "NatDat.db-journal").delete();
		return folder;
	}

	/**
	 * Runs a SQL file whose statements end with ';' at a line's end; "--" lines are comments.
	 */
	public static void run(SQLiteDatabase database, String sqlFile) throws IOException {
		String sql = new String(Files.readAllBytes(new File(sqlFile).toPath()), StandardCharsets.UTF_8);
		// Comment lines are removed whole; a "--" after code stays. Statements split only on ';'
		// ending a line, so "a;\nb;" gives two and a ';' inside a line stays. Empty pieces are
		// skipped.
		for (String statement : sql.replaceAll("(?m)^\\s*--.*$", "").split(";[ \\t]*(\\r?\\n|$)"))
			if (!statement.trim().isEmpty())
				database.execSQL(statement);
	}

	/**
	 * Zips the folder's files, at the zip's root as a bundle holds them.
	 */
	public static void zip(File folder, File zipFile) throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
			for (File file : folder.listFiles()) {
				// Entries are named by file name only, so all sit at the zip's root.
				zip.putNextEntry(new ZipEntry(file.getName()));
				Files.copy(file.toPath(), zip);
			}
		}
	}

	/**
	 * Points ContentBundle at the app's files folders, as Main does, and opens a fresh UserDB.
	 */
	public static void useAppFolders(Context context) {
		ContentBundle.applicationFilesDirectory = context.getFilesDir().getAbsolutePath();
		ContentBundle.externalStorageFilesDirectory = context.getExternalFilesDir(null).getAbsolutePath();
		UserDB.initialize_user_database(context);
	}

	/**
	 * Builds the bundle, installs its zip through ContentBundle as files/trc_nd/bundle and records
	 * it in UserDB as the valid bundle of the given version ("MM/dd/yyyy HH:mm:ss").
	 */
	public static void install(Context context, String version, String... rowsFiles) throws IOException {
		useAppFolders(context);
		// The zip goes where ContentBundle looks for a downloaded bundle.
		File zip = new File(ContentBundle.applicationFilesDirectory + Publications.currentContentBundleDownloadFilePathName());
		zip.getParentFile().mkdirs();
		zip(build(new File(context.getCacheDir(), "bundle"), rowsFiles), zip);
		if (!ContentBundle.install_downloaded_bundle(false))
			throw new IOException("The bundle did not install.");
		// The recorded size is the zip's length in bytes, narrowed to int.
		ContentBundleInfo info = new ContentBundleInfo(version, (int) zip.length());
		info.validBundleExists = true;
		UserDB.set_content_bundle_info(info);
		// Removes the zip; ContentBundleTest checks that bundle.zip is gone.
		ContentBundle.cleanup_downloaded_bundle();
	}
}
