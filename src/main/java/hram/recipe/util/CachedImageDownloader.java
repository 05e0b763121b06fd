package hram.recipe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads images into a folder of kept files and hands each one to a receiver. Used to save a
 * recipe page together with its images.
 */
public class CachedImageDownloader {

	private final FileCache fileCache;
	/**
	 * At most three downloads run at once; the rest wait in the queue.
	 */
	private final ExecutorService executorService = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public CachedImageDownloader(Context context, String folder) {
		fileCache = new FileCache(context, folder);
	}

	/**
	 * Starts the download and returns the path of the file the image will be kept in. The receiver
	 * is called once on the main thread, with null when the download failed.
	 */
	public String LoadImage(final String url, final IImageReciver reciver) {
		// The path is known before the file exists, so the caller can use it before the download
		// finishes.
		final File f = fileCache.getFile(url);

		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap b = null;
				try {
					b = ImageLoader.Download(url, f);
				}
				catch (Throwable t) {
					b = null;
				}
				final Bitmap bitmap = b;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Always on the main thread, once per call.
						reciver.setImageBitmap(url, bitmap);
					}
				});
			}
		});

		return f.getAbsolutePath();
	}

	/**
	 * The kept file for the url in this folder; it may not exist yet.
	 */
	public File GetFile(String url) {
		return fileCache.getFile(url);
	}

	/**
	 * Deletes the files of this folder.
	 */
	public void clearCache() {
		fileCache.clear();
	}
}
