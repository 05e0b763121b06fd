/*
 * Base screen for export and import: sets the shared layout and holds a main-thread Handler, a
 * progress dialog slot, a result flag and the activity as context.
 */
package hram.recipe.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import hram.recipe.R;

public class BaseExportImportActivity extends Activity {
    protected final Handler handler = new Handler();
    protected ProgressDialog progressDialog;
    protected boolean result = false;
    protected Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_export_import);
	context = this;
    }
}
