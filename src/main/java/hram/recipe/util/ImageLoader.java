package hram.recipe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from URLs in image views. Each image is kept as a file in its folder (FileCache),
 * so it is downloaded only once. A view reused for another url before its download finished does
 * not get the old image.
 */
public class ImageLoader {

	private final FileCache fileCache;
	/**
	 * Last url asked for each view. Weak keys let dropped views be collected; synchronized because
	 * worker threads read it.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executorService = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context, String folder) {
		fileCache = new FileCache(context, folder);
	}

	public void DisplayImage(final String url, Context context, final ImageView imageView) {
		if (imageView == null) return;
		if (url == null || url.length() == 0) {
			// the view keeps what it shows, but no earlier download may land on it any more
			imageViews.remove(imageView);
			return;
		}

		// Recorded first, so a later request for the same view overrides this one.
		imageViews.put(imageView, url);

		final File f = fileCache.getFile(url);
		if (f.exists()) {
			// A kept file is decoded on the calling thread.
			Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
			// A file that cannot be decoded is downloaded again.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				return;
			}
		}

		executorService.submit(new Runnable() {
			@Override
			public void run() {
				// Skips the download if the view was given another url while this task waited in
				// the queue.
				if (!IsBoundTo(imageView, url)) return;
				final Bitmap bitmap = Download(url, f);
				// A failed download leaves the view as it is.
				if (bitmap == null) return;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the main thread, since the view may have been rebound
						// during the download.
						if (IsBoundTo(imageView, url)) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private boolean IsBoundTo(ImageView imageView, String url) {
		return url.equals(imageViews.get(imageView));
	}

	/**
	 * Saves the image to the file and decodes it; null on any failure.
	 */
	static Bitmap Download(String url, File f) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 15 s to connect, 30 s between reads.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			// Non-200 replies are not written, so no file is left for them.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;

			in = conn.getInputStream();
			File dir = f.getParentFile();
			if (dir != null && !dir.exists()) dir.mkdirs();
			out = new FileOutputStream(f);
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// Closed before decoding so every byte is on disk; null keeps finally from closing it
			// again.
			out.close();
			out = null;

			Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
			if (bitmap == null) {
				// not an image; do not keep it
				f.delete();
			}
			return bitmap;
		}
		catch (Exception e) {
			// Removes a partly written file so it is not taken for a kept one.
			f.delete();
			return null;
		}
		finally {
			if (out != null) {
				try { out.close(); } catch (IOException ex) {}
			}
			if (in != null) {
				try { in.close(); } catch (IOException ex) {}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
