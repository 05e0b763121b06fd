/*
 * Loads a JSON array of exported favorite entries from the file that FileCache names for export
 * and import, lists them through ImportFavoritesAdapter, and on the button press marks each
 * matching recipe as a favorite through the content provider. The file is read synchronously in
 * onCreate. The database writes run on a background thread while an inherited progress dialog is
 * shown, and the inherited handler posts the toast that reports the outcome.
 */
package hram.recipe.ui;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import hram.recipe.R;
import hram.recipe.database.DictionaryProvider;
import hram.recipe.ui.actionbar.ActionBar;
import hram.recipe.ui.adapters.ImportFavoritesAdapter;
import hram.recipe.util.FileCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;

public class ImportActivity extends BaseExportImportActivity {
	/**
	 * Parsed file contents, set once in onCreate and read by both the adapter and the import
	 * thread.
	 */
	private JSONArray entries;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setHomeAction(new ActionBar.IntentAction(this, HomeActivity.createIntent(this), R.drawable.ic_title_home_default));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.title_import);
        
		File f = new FileCache(this).getExportImportFile();
		BufferedReader br = null;
		try {
			InputStream in_s = new FileInputStream(f);
			   StringBuilder sb = new StringBuilder();
			  br = new BufferedReader(new InputStreamReader(in_s));
			  String read = br.readLine();
			  
			  // Lines are joined with no separator, so the JSON must not depend on line breaks
			  // inside string values.
			  while(read != null) {
			      sb.append(read);
			      read =br.readLine();
			  }
			  
			  String s=sb.toString();
			  entries = new JSONArray(s);
		} catch (Exception e) {
			Toast.makeText(this, R.string.exp_file_no_found, Toast.LENGTH_LONG).show();
			finish();
			return;
		} finally {
			if(br != null)
	        	try {
					br.close();
				} catch (IOException e) { }
	    }
		
		ListView lv = (ListView)findViewById(R.id.listView);
		final ImportFavoritesAdapter adapter = new ImportFavoritesAdapter(this, entries);
		
		lv.setAdapter(adapter);
		
		Button btOk = (Button) findViewById(R.id.btRunExportImport);
		btOk.setText(R.string.bt_import);
		
		btOk.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(context, "", getText(R.string.imp_in_progress), true);
				
				Thread thread = new Thread() {		
					public void run() {
						try {
							for(int i=0;i < entries.length();i++) {
								// Each entry must carry an integer ID, which the adapter maps to a
								// recipe row whose _id is the rowid flagged in the favorites
								// table.
								int id = entries.getJSONObject(i).getInt("ID");
								
								Cursor resultCursor = adapter.GetRecipeByID(id);
								int _id = resultCursor.getInt(resultCursor.getColumnIndex("_id"));						
								ContentValues values = new ContentValues();
								values.put("fav", "true");
								getContentResolver().update(DictionaryProvider.FAVORITES, values, "rowid = ?", new String[] { String.valueOf(_id) });
							}
							
							// Reached only if every entry updated without throwing; any exception
							// skips this line and stops the loop at the failing entry.
							result = true;
						} catch(Exception e) {
						}
						finally {
							progressDialog.dismiss();
							
							// Runs on the worker thread, so the toast is posted through the
							// handler; it reads result only after the loop has finished.
							handler.postDelayed(new Runnable() {				
								@Override
								public void run() {
									Toast.makeText(context, result ? R.string.imp_res_ok : R.string.imp_res_err, Toast.LENGTH_LONG).show();
								}
							}, 100);
						}		
					}				  
				};
					  
				thread.start();
			}
		});		 
	}	
}
