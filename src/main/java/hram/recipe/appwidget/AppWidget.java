/*
 * Puts a search bar on the home screen: the provider reacts to widget broadcasts by sending each
 * widget id to the nested UpdateService, and that service builds the widget's views with two
 * buttons that open HomeActivity for a typed or a voice search. The provider and the service share
 * no state; the widget id travels in the EXTRA_APPWIDGET_ID extra.
 */
package hram.recipe.appwidget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.bugsense.trace.BugSenseHandler;

import hram.recipe.Constants;
import hram.recipe.R;
import hram.recipe.ui.HomeActivity;

public class AppWidget extends AppWidgetProvider
{	
	public static String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";
	private static final int LAYOUT = R.layout.appwidget;
	public static final String ITEM_ON_CLICK = "hram.livetv.appwidget.ITEM_ON_CLICK";
    public static final String URI_SCHEME = "hram.livetv.appwidget.URI_SCHEME";

	@Override
	public void onEnabled(Context context)
	{
		BugSenseHandler.setup(context, "YOUR_BUGSENSE_API_KEY");
	}
	
	/**
	 * Enabled and disabled broadcasts go straight to the base class, which dispatches them to
	 * onEnabled and onDisabled. Every other action except ACTION_SEARCH is checked first and then
	 * also handed to the base class.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED))
			super.onReceive(context, intent);
		else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED))
			super.onReceive(context, intent);
		else
		{
			if (!intent.getAction().equals(Constants.ACTION_SEARCH))
			{
				if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
				{
					// An update broadcast that carries a single id starts the service for it; the
					// base class call below then dispatches onUpdate for any id array in the same
					// broadcast.
					int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		            if (id != AppWidgetManager.INVALID_APPWIDGET_ID) startService(context, id);
				}
				else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DELETED))
				{
					// nothing to do when a widget is deleted
				}
			}
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final int N = appWidgetIds.length;
        for (int i=0; i<N; i++)
        {
            int appWidgetId = appWidgetIds[i];
            startService(context, appWidgetId);
        }	
	}
	
	/**
	 * Sends the id to UpdateService as an extra; the service reads it back under the same key.
	 */
	public void startService(Context context, int mAppWidgetId)
	{
		final Intent intent = createUpdateIntent(context);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        context.startService(intent);	
	}
	
	public Intent createUpdateIntent(Context context) {
		return new Intent(context, UpdateService.class);
    }
	
	/**
	 * IntentService runs onHandleIntent on a worker thread, one intent at a time, so several
	 * widget ids are rebuilt in turn.
	 */
	public static class UpdateService extends IntentService
	{	
		public UpdateService()
		{
			super("appwidget.AppWidget$UpdateService");
		}

		@Override
		public void onHandleIntent(Intent intent)
		{
			final int appWidgetId = intent.getExtras().getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			final AppWidgetManager mgr = AppWidgetManager.getInstance(this);
			RemoteViews views = new RemoteViews(this.getPackageName(), LAYOUT);
			
			// The two intents differ only in action, so PendingIntent keeps them apart even though
			// both use request code 0. FLAG_ACTIVITY_NEW_TASK is needed because a service, not an
			// activity, starts them.
			Intent i = new Intent(this, HomeActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setAction(Constants.ACTION_SEARCH);	
			PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
			views.setOnClickPendingIntent(R.id.search, pi); 
			
			i = new Intent(this, HomeActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setAction(Constants.ACTION_VOICE_SEARCH);	
			pi = PendingIntent.getActivity(this, 0, i, 0);
			views.setOnClickPendingIntent(R.id.voice_search, pi); 

			// Replaces the whole view of this widget id with the freshly built views.
			mgr.updateAppWidget(appWidgetId, views);
		}
	}
}
