/*
 * Drives a small weather widget whose only interaction is a tap that opens the weather dialog.
 * Resize, update and enable broadcasts run init, which starts WidgetService and rebinds every
 * instance's layout. A tap sends ACTION_OPEN_WEATHER_SETTINGS back to this provider, and onReceive
 * opens the dialog through UIManager. Every other action, including those that ran init, is passed
 * to the base class.
 */
package dg.widgets.hdmetallic.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import dg.widgets.hdmetallic.R;
import dg.widgets.hdmetallic.core.Action;
import dg.widgets.hdmetallic.core.DebugHelper;
import dg.widgets.hdmetallic.core.UIManager;
import dg.widgets.hdmetallic.core.WidgetService;

public class SmallWeatherWidgetProvider extends AppWidgetProvider {
	private void init(Context context) {
		context.startService(new Intent(context, WidgetService.class));
		updateWidget(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		DebugHelper.log(getClass(), "Action: " + action);
		// These are independent ifs; an action that runs init is still tested by the branch below,
		// where it reaches super.onReceive.
		if (action
				.equalsIgnoreCase(Action.Android.APPWIDGET_RESIZE)) {
			init(context);
		}
		if (action.equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			init(context);
		}
		if (action
				.equalsIgnoreCase(Action.Android.APPWIDGET_ENABLED)) {
			init(context);
		}
		if (action.equalsIgnoreCase(Action.ACTION_OPEN_WEATHER_SETTINGS)) {
			UIManager.showWeatherDialog(context);
		} else {
			super.onReceive(context, intent);
		}
	}

	/**
	 * Sets only click bindings; the weather content itself is not filled in by this method. Both
	 * clickable views get the same intent with the widget id as request code, so within one
	 * instance they resolve to the same PendingIntent.
	 */
	private void updateWidget(Context context) {
		// Get all ids
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		int[] appWidgetIds = appWidgetManager
				.getAppWidgetIds(new ComponentName(context.getPackageName(),
						this.getClass().getName()));
		for (int i = 0; i < appWidgetIds.length; ++i) {
			int appWidgetId = appWidgetIds[i];

			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.weather_small_layout);
			// Refresh
			Intent refreshIntent = new Intent(context,
					SmallWeatherWidgetProvider.class);
			refreshIntent.setAction(Action.ACTION_OPEN_WEATHER_SETTINGS);
			remoteViews.setOnClickPendingIntent(R.id.lytRefresh,
					PendingIntent.getBroadcast(context, appWidgetId,
							refreshIntent, 0));
			remoteViews.setOnClickPendingIntent(R.id.imgGlass,
					PendingIntent.getBroadcast(context, appWidgetId,
							refreshIntent, 0));

			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
	}
}
