/*
 * Shows one recipe page in a WebView and can save it for offline reading. The page is fetched on a
 * worker thread, cut down to its print block and displayed; if a saved copy exists for its url,
 * that copy is shown instead. Saving parses the shown HTML, hands each image to the caching
 * downloader, rewrites image sources to local files and counts completions in setImageBitmap,
 * which writes the page once the count is reached. The menu toggles a screen lock helper, which
 * onPause and onResume follow, and offers clearing the cache.
 */
package hram.recipe.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hram.recipe.Constants;
import hram.recipe.R;
import hram.recipe.database.DictionaryProvider;
import hram.recipe.util.CachedImageDownloader;
import hram.recipe.util.IImageReciver;
import hram.recipe.util.ScreenLock;
import hram.recipe.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebViewActivity extends Activity implements IImageReciver {

	private WebView webview;
	private String recipeUrl;
	private CachedImageDownloader imLoader;
	private String recipeText;
	private Document doc;
	/**
	 * Target count for a save. Each image callback and the page itself add one to loaded, and the
	 * page is written when the two are equal.
	 */
	private int needToBeLoad;
	private int loaded;
	private View btSave;
	private boolean isLockDisabled;
	private ScreenLock screenLock;
	/**
	 * True while the shown page came from the cache or was just written to it. It adds the clear
	 * item to the menu.
	 */
	private boolean fromCache;
	private ProgressDialog progressDialog;
	private String notFoundError = "<h2>Произошла ошибка</h2>"
									+ "&nbsp;&nbsp;Выбранного Вами рецепта не существует, возможно, он был удален.";
	private String connError = "<h2>Произошла ошибка</h2>"
			 + "&nbsp;&nbsp;Сервер не доступен, проверьте настройки передачи данных.";
	private String head = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"
					+ "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"ru\" lang=\"ru\">"
					+ "<head></head>";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		webview = (WebView) findViewById(R.id.webView1);
		Intent intent = getIntent();
		// Any other action, or none, leaves the activity empty.
		if (Constants.GET_DETAILED_INFO.equals(intent.getAction())) {
			screenLock = new ScreenLock(this);
			// Extras carrying both a url and an id are used directly. An id alone is looked up in
			// the recipes provider for its url and recipe_id. Either way the cache folder is
			// "arc/" plus that id.
			if(intent.getStringExtra(Constants.RECIPE_URL) != null
					&& intent.getIntExtra(Constants.RECIPE_ID, -1) != -1)
			{
				recipeUrl = intent.getStringExtra(Constants.RECIPE_URL);
				imLoader = new CachedImageDownloader(this, "arc/" + intent.getIntExtra(Constants.RECIPE_ID, -1));			
			}
			else if(intent.getIntExtra(Constants.RECIPE_ID, -1) != -1)
			{
				int _id = intent.getIntExtra(Constants.RECIPE_ID, -1);							
				Cursor cursor = managedQuery(ContentUris.withAppendedId(DictionaryProvider.RECIPES, _id),
						null, null, null, null); 					
				
				recipeUrl = cursor.getString(cursor.getColumnIndex("url"));
				imLoader = new CachedImageDownloader(this, "arc/" + cursor.getString(cursor.getColumnIndex("recipe_id")));				
			}
			webview.setWebViewClient(new HelloWebViewClient());					
			webview.getSettings().setSupportZoom(true);
			webview.getSettings().setBuiltInZoomControls(true);
			btSave = findViewById(R.id.btSave);
			btSave.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					loaded = 0;
					btSave.setVisibility(View.GONE);
					progressDialog=ProgressDialog.show(WebViewActivity.this, "", "Сохранение", true);							
					// Parsing with the page url as base lets absUrl resolve relative image paths.
					doc = Jsoup.parse(recipeText, recipeUrl);
					Elements images = doc.select("img[src]");
					// The page itself counts as one more, so it is written after the last image,
					// or at once when it has none.
					needToBeLoad = images.size() + 1;
					// each image is cached locally and its src rewritten to the local file
					for (Element img : images) {
						// Image paths are resolved against the page url, as the WebView did.
						String src = img.absUrl("src");
						String newUrl = imLoader.LoadImage(src, WebViewActivity.this);					
						// Images for which the loader returns no path keep their remote src.
						if(newUrl != null) img.attr("src", "file:" + newUrl);					
					}
					// For example, with three images needToBeLoad is 4: three image callbacks plus
					// this call bring loaded to 4, which triggers the write.
					setImageBitmap(recipeUrl, null);
				}
			});
			
			Load(webview, recipeUrl);
		}
	}

	@Override
	protected void onPause() {
		// The lock helper runs only while the activity is visible and the user has turned it on.
		if (isLockDisabled)
			screenLock.Stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (isLockDisabled)
			screenLock.Start();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		HideProgress();
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.web_view_activity, menu);	
		// The title names the action the current lock state allows, and the clear item appears
		// only for a cached page.
		menu.add(0, R.id.itemDisableLock, 0,
				 isLockDisabled ? R.string.menu_enable_lock : R.string.menu_disable_lock);		
		if(fromCache)
		{
			menu.add(0, R.id.itemClear, 0,
					 R.string.menu_clear);			
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.itemClear:
			ClearCache();
			return true;
		case R.id.itemDisableLock:			
			// The helper and the flag change together, then the title is flipped to name the next
			// action.
			if (isLockDisabled) {
				screenLock.Stop();
				isLockDisabled = false;
			} else {
				screenLock.Start();
				isLockDisabled = true;
			}
			item.setTitle(isLockDisabled ? R.string.menu_enable_lock : R.string.menu_disable_lock);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Adds or clears the keep-screen-on flag on the given activity's window.
	 */
	public void setKeepScreenOn(Activity activity, boolean keepScreenOn) {
		if (keepScreenOn) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	private class HelloWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning false lets the WebView follow such links itself. Recipe page links go
			// through Load for extraction and caching, and any other link is handed to an external
			// app via ACTION_VIEW.
			if (url.contains("facebook")) {
				return false;
			}
			else if(url.contains("http://www.povarenok.ru/recipes/show/")){
				Load(view, url);
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, 
						Uri.parse(url));
				startActivity(intent);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Closes the loading dialog once the WebView has rendered the page.
			HideProgress();
		}
	}
	private void Load(final WebView view, final String url){
		
		File f = imLoader.GetFile(url);		
		
		// a saved copy is shown instead of downloading the page again
		if(f.exists()){
			// If reading the saved copy fails, the exception is dropped and the page is fetched
			// from the network as if nothing were cached.
			try{
				// An empty base URL is enough here because the saved image sources are already
				// file: paths.
				view.loadDataWithBaseURL("", ReadRecipe(f), "text/html", "utf-8", "");
				btSave.setVisibility(View.GONE);
				fromCache = true;
				return;
			}
			catch(Exception ex){				
			}		
		}
		progressDialog=ProgressDialog.show(this, "", "Загрузка", true);
	    // Network and parsing run off the UI thread; the WebView and the page fields are set on it.
	    new Thread() {
	    	public void run() {
	    		try{	    			
	    			Document page = Jsoup.parse(Utils.ReadData(url));
					// A page with no div whose id is print_body leaves table null. toString then
					// throws, and the catch shows the not-found message.
					Element table = page.select("div[id=print_body]").first();
					// recipeText keeps this exact string, declaration included, as the input for a
					// later save.
					final String text = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
							+ table.toString();
					runOnUiThread(new Runnable() {
						public void run() {
							// a followed link is saved under its own url
							recipeUrl = url;
							recipeText = text;
							// The page url as base lets the WebView resolve relative links and
							// images in the extracted block.
							view.loadDataWithBaseURL(url, text, "text/html", "utf-8", null);
						}
					});
				}
				catch(Exception ex){						
					runOnUiThread(new Runnable() {
						public void run() {
							String summary = "<?xml version='1.0' encoding='UTF-8' ?>" + notFoundError;
							view.loadData(summary, "text/html", "utf-8");
							// there is no page to save
							btSave.setVisibility(View.GONE);
						}
					});
				}
	    	}
	    }.start();		
	}

	@Override
	public void setImageBitmap(String url, Bitmap bitmap) {
		// The bitmap is ignored; each call only counts one finished item.
		loaded++;	
		// the page is written to the cache once every image has arrived
		if(needToBeLoad == loaded)
		{
			File f = imLoader.GetFile(recipeUrl);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(f);
				// What gets written is the modified doc, whose image sources were already
				// rewritten, encoded as UTF-8.
				fos.write(doc.html().getBytes("utf-8"));				
				fos.close();
				fos = null;
			} catch (Exception e) {
				// nothing was kept: the button stays for another try
				if (fos != null)
					try { fos.close(); } catch (IOException ex) {}
				f.delete();
				btSave.setVisibility(View.VISIBLE);
				return;
			}			
			finally{
				// Runs on success and on failure, so the saving dialog closes either way.
				HideProgress();
			}
			btSave.setVisibility(View.GONE);
			fromCache = true;	
		}
	}
	@Override
	public Context getContext() {
		// Gives the image downloader this activity as its Context.
		return this;
	}	
	
	private String ReadRecipe(File f) throws IOException{
		BufferedReader r =new BufferedReader(new FileReader(f));	
		StringBuilder total = new StringBuilder();
		String line;
		try {
			// Lines are joined without their line breaks.
			while ((line = r.readLine()) != null) {
				total.append(line);			
			}
		} finally {
			r.close();
		}
		return total.toString();
	}
	
	private void ClearCache(){
		imLoader.clearCache();
		fromCache = false;
		
	}
	private void HideProgress(){
		// The null check makes repeated calls harmless. onDestroy relies on it to close whatever
		// dialog is still open.
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
