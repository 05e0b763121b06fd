/*
 * Shows the logged-in user's recipe book page by page and copies the chosen recipes into the local
 * recipes provider. onCreate either sends the user to login or sets up the list; each GetDataTask
 * run fetches one page, appends it to the BookAdapter and advances currentIndex. Pull-to-refresh
 * and the reload button restart at page 1, and reaching the last row fetches the next page.
 * SyncTask first stores the checked recipes already loaded, then fetches further pages until
 * recipesCount is reached and stores those too. Both tasks share currentIndex, recipesCount, the
 * cookie store and the adapter.
 */
package hram.recipe.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import hram.recipe.Constants;
import hram.recipe.R;
import hram.recipe.api.Auth;
import hram.recipe.api.AuthException;
import hram.recipe.api.FavoriteRecipes;
import hram.recipe.api.FileFormatException;
import hram.recipe.api.Recipe;
import hram.recipe.database.DictionaryProvider;
import hram.recipe.ui.actionbar.ActionBar;
import hram.recipe.ui.adapters.BookAdapter;
import hram.recipe.util.PersistentCookieStore;
import hram.recipe.util.Utils;

import java.util.List;
import java.util.concurrent.FutureTask;

import org.apache.http.client.CookieStore;

public class SyncActivity extends Activity {

	private View rlLoad;
	private View rlReload;
	private PullToRefreshListView pullToRefreshView;

	private ProgressDialog progressDialog;
	private CookieStore cookieStore;
	/**
	 * One-based number of the next book page to fetch; it is reset to 1 by Reload and ShowReload
	 * and advanced only after a page loads.
	 */
	private int currentIndex = 1;

	private BookAdapter adapter;
	private SharedPreferences prefs;
	private String userLogin;

	/**
	 * Total recipe count read from the first page by GetDataTask; SyncTask may lower or correct
	 * it, and it is the denominator of the sync progress.
	 */
	private int recipesCount = 0;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_sync);

		cookieStore = new PersistentCookieStore(this);

		prefs = getSharedPreferences(Constants.SETTINGS_NAME, MODE_PRIVATE);

		userLogin = prefs.getString(Constants.USER_LOGIN,null);
		// Without a stored login the activity goes to login and finishes, so none of the views
		// below are bound.
		if (userLogin == null || userLogin.length() == 0) {
			ShowLogin();
		}
		else
		{
			rlLoad							= findViewById(R.id.rlLoad);
			rlReload 						= findViewById(R.id.rlReload);

			// title bar
			ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
			actionBar.setHomeAction(new ActionBar.IntentAction(this,
					HomeActivity.createIntent(this), R.drawable.ic_title_home_default));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.addAction(new CheckAction());
			actionBar.addAction(new UncheckAction());
			
			// show free days
			actionBar.setTitle(Utils.AddExpiredFuffix(this, getString(R.string.title_cync)));

			pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
			pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
			{
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView)
				{
					Reload();
				}
			});

			pullToRefreshView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
			{
				@Override
				public void onLastItemVisible()
				{
					// The adapter's loaded flag stops a second page request while one is running;
					// onPostExecute clears it again.
					if (!adapter.GetLoaded())
					{
						adapter.SetLoaded(true);
						// Builds the URL from the login and the next page number in the same
						// format as CreateUrl.
						new GetDataTask().execute(String.format("http://%s.povarenok.ru/book/~%d/",
								userLogin, currentIndex));
					}
				}
			});

			View.OnClickListener clickListener = new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Reload();
				}
			};

			findViewById(R.id.btReload).setOnClickListener(clickListener);

			// start sync
			findViewById(R.id.btStartSync).setOnClickListener(
					new android.view.View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// When the day count until expiry is 0, the buy page opens instead of
							// a sync.
							if (Utils.GetDaysToExpiredDate(SyncActivity.this) == 0) {
								voidGoToBy();
							}
							else
								new SyncTask().execute();
						}
					});

			adapter = new BookAdapter(this);
			pullToRefreshView.getRefreshableView().setAdapter(adapter);
			pullToRefreshView.getRefreshableView().setOnItemClickListener(
					new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id)
						{
							// Only rows tagged with a Recipe open its detail page; other rows are
							// ignored.
							if (view.getTag(R.id.recipeInfo) != null)
							{
								Recipe r = (Recipe)view.getTag(R.id.recipeInfo);
								Intent intent = new Intent(SyncActivity.this, WebViewActivity.class);
								intent.setAction(Constants.GET_DETAILED_INFO);
								intent.putExtra(Constants.RECIPE_URL, r.Url);
								intent.putExtra(Constants.RECIPE_ID, r.ID);
								// CLEAR_TOP reuses a WebViewActivity already on the back stack and
								// drops the activities above it.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						}
					});

			
			// start loading
			ShowLoad();
			new GetDataTask().execute(CreateUrl(userLogin, currentIndex));
		}

	}

	// go to buy page
	private void voidGoToBy()
	{
		Intent intent = new Intent(this, GoByProActivity.class);
		startActivity(intent);
	}

	private static String CreateUrl(String userName, int index)
	{
		return String.format("http://%s.povarenok.ru/book/~%d/", userName, index);
	}

	// reset & reload
	private void Reload() {
		ShowLoad();
		adapter.ClearRecipes();
		currentIndex = 1;
		new GetDataTask().execute(CreateUrl(userLogin, currentIndex));
	}

	// go to login dialog
	private void ShowLogin() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	// show dialog with message descr
	private void ShowDialog(final String descr)
	{
		// Closing first leaves at most one dialog held in progressDialog.
		CloseDialog();
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				progressDialog = ProgressDialog.show(SyncActivity.this, "", descr, true);
			}
		});
	}

	// close dialog
	private void CloseDialog() {
		CloseDialog(null);
	}

	// close dialog and toast
	private void CloseDialog(final String error)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Dismiss errors are swallowed so the optional toast below is still shown.
				try
				{
					if(progressDialog!=null)
					{
						progressDialog.dismiss();
						progressDialog=null;
					}
				}
				catch (Exception e) {}
	
				if (error != null)
					Toast.makeText(SyncActivity.this, error, Toast.LENGTH_LONG).show();
			}
		});
	}

	// show recipes list
	private void ShowList()
	{
		rlLoad.setVisibility(View.GONE);
		rlReload.setVisibility(View.GONE);
		pullToRefreshView.setVisibility(View.VISIBLE);
	}

	// show loading status
	private void ShowLoad()
	{
		rlLoad.setVisibility(View.VISIBLE);
		rlReload.setVisibility(View.GONE);
		pullToRefreshView.setVisibility(View.GONE);
	}

	// show reload button
	private void ShowReload()
	{
		// A failed load drops the shown recipes and restarts paging at 1, so the next load begins
		// from the first page.
		adapter.ClearRecipes();
		currentIndex = 1;

		rlLoad.setVisibility(View.GONE);
		rlReload.setVisibility(View.VISIBLE);
		pullToRefreshView.setVisibility(View.GONE);
	}

	// load recipes for user
	private class GetDataTask extends AsyncTask<String, Void, List<Recipe>>
	{
		@Override
		protected List<Recipe> doInBackground(String... params)
		{
			try
			{
				FavoriteRecipes fav = new FavoriteRecipes(Auth.Get(params[0], cookieStore));
				// The total count is read only from the first page, so later pages leave
				// recipesCount alone.
				if (currentIndex == 1) {
					recipesCount = fav.getCount();
					Log.i(Constants.TAG, "Всего рецептов: " + recipesCount);
				}

				return fav.GetRecipes();
			}
			catch (FileFormatException e)
			{
				Log.e(Constants.TAG, "Ошибка формата страницы " + params[0]);
			}
			catch (AuthException e)
			{
				Log.e(Constants.TAG, "Ошибка авторизации");
				ShowLogin();
			}
			catch (Exception e)
			{
				Log.e(Constants.TAG, "Неизвестная ошибка:" + e.getMessage());
			}
			// Every failure returns null, which onPostExecute treats as a failed load.
			return null;
		}

		@Override
		protected void onPostExecute(List<Recipe> result)
		{
			adapter.SetLoaded(false);

			// On success the page is appended and currentIndex advances; on null the list is
			// cleared and the reload button shown.
			if (result != null)
			{
				ShowList();
				adapter.AddRecipes(result);
				currentIndex++;
			}
			else
				ShowReload();

			// Ends the pull-to-refresh indicator whether or not the load worked.
			pullToRefreshView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	// sync task, that downloads & add favotites recipes
	private class SyncTask extends AsyncTask<Void, Integer, List<Recipe>>
	{
		private ProgressDialog pdia;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdia = new ProgressDialog(SyncActivity.this);
			pdia.setMessage(getString(R.string.sync_load));
			pdia.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pdia.setMax(100);
			pdia.show();
		}

		private int wasProcessd;
		@Override
		protected List<Recipe> doInBackground(Void... params) {
			wasProcessd = 0;

			// when synchronize all - should load new recipes
			final List<Recipe> recipes = adapter.GetRecipes();
			Log.i(Constants.TAG, "Уже загружено: " + recipes.size());
			// When not all rows are selected, only the pages already shown are synced:
			// recipesCount drops to the loaded size, so the loop below never starts.
			if (!adapter.IsSelectedAll()) {
				Log.i(Constants.TAG, "Добавляем только загруженные");
				recipesCount = recipes.size();
			}

			AddRecires(recipes);

			int errors = 0;
			int downloaded = recipes.size();
			// Runs until recipesCount recipes have been counted as downloaded; a failed page
			// leaves currentIndex unchanged, so the same page is tried again.
			for (;recipesCount > downloaded;)
			{
				String url = CreateUrl(userLogin, currentIndex);
				try
				{
					FavoriteRecipes fav = new FavoriteRecipes(Auth.Get(url, cookieStore));
					final List<Recipe> newRecipes = fav.GetRecipes();
					downloaded += newRecipes.size();

					Log.i(Constants.TAG, "Скачано рецепов: " + downloaded);
					// Corrects an overstated total: with recipesCount 100, 80 loaded and 25 new,
					// 105 > 90, so recipesCount becomes 105 and the loop ends because downloaded
					// is also 105.
					if (recipes.size() + newRecipes.size() > recipesCount - 10) {
						recipesCount = recipes.size() + newRecipes.size();
						Log.i(Constants.TAG, "Реальное количество рецепов: " + recipesCount );
					}

					// The adapter is changed on the UI thread, which also checks them in select-all
					// mode; the recipes are then fetched and added here, off the UI thread.
					FutureTask<Void> shown = new FutureTask<Void>(new Runnable()
					{
						@Override
						public void run()
						{
							adapter.AddRecipes(newRecipes);
						}
					}, null);
					runOnUiThread(shown);
					// get() blocks this background thread until the UI thread has added the page,
					// so AddRecires below runs only afterwards.
					shown.get();
					AddRecires(newRecipes);

					currentIndex++;
					// Any successful page resets the failure count, so only three failures in a
					// row end the loop.
					errors = 0;
				}
				catch (FileFormatException e)
				{
					Log.e(Constants.TAG, "Ошибка формата страницы " + url);
					errors++;
				}
				catch (AuthException e)
				{
					Log.e(Constants.TAG, "Ошибка авторизации");
					errors++;
				}
				catch (Exception e)
				{
					Log.e(Constants.TAG, "Неизвестная ошибка:" + e.getMessage());
					errors++;
				}
				finally
				{
					// After three failures in a row the sync stops and returns what it has.
					if (errors > 2) {
						Log.e(Constants.TAG, "Истекло количество неудачных попыток");
						break;
					}
				}
			}

			return recipes;
		}

		private void AddRecires(final List<Recipe> recipes) {
			Log.i(Constants.TAG, String.format("Необходимо добавить %d рецептов в базу.", recipes.size()));

			int errors = 0;
			for (Recipe r : recipes) {
				try
				{
					// Only recipes not yet stored (_ID is -1) and checked are fetched and
					// inserted; storing the new row id in _ID makes a repeat sync skip them.
					if (r._ID == -1 && r.Checked)
					{
						Log.i(Constants.TAG, String.format("Добавление рецепта %s.", r.Info));
						// Fetches the recipe's own page to fill in its details before they are
						// saved.
						FavoriteRecipes.AddProperties(r, Auth.Get(r.Url, cookieStore));

						// save to database
						ContentValues values = new ContentValues();
						values.put("recipe_id", r.ID);
						values.put("icon", r.Icon);
						values.put("image", r.Image);
						values.put("url", r.Url);
						values.put("info", r.Info);
						values.put("course", r.Course);
						values.put("name", r.Name);
						values.put("ingredients", r.Ingredients);
						values.put("sbs", r.SbS ? "true" : "false");
						values.put("fav", "true");

						// insert into database
						Uri uri = getContentResolver().insert(DictionaryProvider.RECIPES, values);
						r._ID = ContentUris.parseId(uri);
						errors = 0;
					}
					else
					{
						Log.i(Constants.TAG, String.format("Рецепт %s уже добавлен или не выбран.", r.Info));
						// progress is counted once for it, in the finally block
					}
				}
				catch (AuthException e)
				{
					Log.e(Constants.TAG, "Ошибка формата страницы " + r.Url);
					errors++;
				}
				catch (Exception e)
				{
					Log.e(Constants.TAG, "Неизвестная ошибка:" + e.getMessage());
					errors++;
				}
				finally
				{
					// Every recipe counts once toward progress whether it was inserted, skipped or
					// failed; three failures in a row stop the rest of the list.
					IncreaseProgress();
					if (errors > 2) {
						Log.e(Constants.TAG, "Истекло количество неудачных попыток");
						break;
					}
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			pdia.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(List<Recipe> result)
		{
			super.onPostExecute(result);
			pdia.dismiss();
			// Refreshes the rows so recipes marked as stored during the sync are redrawn.
			adapter.notifyDataSetChanged();
		}

		private void IncreaseProgress()
		{
			wasProcessd++;
			// Percent of recipesCount handled so far, for example 5 of 20 gives 25, matching the
			// dialog maximum of 100.
			publishProgress((int) ((wasProcessd / (float) recipesCount) * 100));
		}
	}

	private class CheckAction extends ActionBar.AbstractAction
	{
		public CheckAction()
		{
			super(R.drawable.ic_title_checked);
		}

		@Override
		public void performAction(View view)
		{
			// Selects every row, which also makes SyncTask keep fetching pages up to the full
			// total.
			adapter.SetSelectAll();
		}
	}

	private class UncheckAction extends ActionBar.AbstractAction
	{
		public UncheckAction()
		{
			super(R.drawable.ic_title_unchecked);
		}

		@Override
		public void performAction(View view)
		{
			adapter.SetDeselectAll();
		}
	}
}
