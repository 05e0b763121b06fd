package hram.recipe.util;

import android.content.Context;

import hram.recipe.Constants;

import java.io.File;

/**
 * Files kept for URLs, one folder per use, under the app's external cache dir (or the internal
 * one when there is no external storage): <root>/Recipes/<folder>/<hash of url>. Not the files
 * dir, where the database may be a file named Recipes.
 */
public class FileCache {

	private static final String EXPORT_IMPORT_FILE = "favorites.json";

	private final File root;
	private final File cacheDir;

	public FileCache(Context context) {
		this(context, null);
	}

	public FileCache(Context context, String folder) {
		root = Root(context);
		cacheDir = Folder(root, folder);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	private static File Root(Context context) {
		// null when external storage is unavailable.
		File base = context.getExternalCacheDir();
		if (base == null) {
			base = context.getCacheDir();
		}
		return new File(base, Constants.CACHE_DIR);
	}

	private static File Folder(File root, String folder) {
		// A null or empty folder puts files directly under root, next to the export file.
		return (folder == null || folder.length() == 0) ? root : new File(root, folder);
	}

	/**
	 * The file favourites are exported to and imported from.
	 */
	public File getExportImportFile() {
		// In root; clear() on a FileCache with no folder deletes this file too, since that cache's
		// folder is root.
		return new File(root, EXPORT_IMPORT_FILE);
	}

	/**
	 * The file kept for the url in this folder; it may not exist yet.
	 */
	public File getFile(String url) {
		return FileFor(cacheDir, url);
	}

	/**
	 * Deletes the files of this folder.
	 */
	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files == null) return;
		for (File f : files) {
			// Subfolders and their files are left alone.
			if (f.isFile()) {
				f.delete();
			}
		}
	}

	public static boolean FileIsExists(Context context, String folder, String url) {
		if (url == null) return false;
		// only looks, so no folder is created for a url that was never kept
		return FileFor(Folder(Root(context), folder), url).exists();
	}

	private static File FileFor(File dir, String url) {
		// The name is the url's hashCode and may be negative, like "-123"; urls with equal hashes
		// share one file.
		return new File(dir, String.valueOf(url.hashCode()));
	}
}
