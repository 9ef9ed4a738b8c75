/*
 * Drives the composed widget. On resize, update or enabled broadcasts it starts WidgetService,
 * wires click intents on each instance and asks UIManager to refresh the battery, clock and
 * weather views. Taps come back to this provider as broadcasts: the weather icon and refresh area
 * send ACTION_OPEN_WEATHER_SETTINGS, which shows the weather dialog, and the time area sends
 * ACTION_OPEN_ALARM_SCREEN, which opens the alarm screen through AlarmProvider. Every action
 * except the alarm one is also passed to the base AppWidgetProvider.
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
import dg.widgets.hdmetallic.core.AlarmProvider;
import dg.widgets.hdmetallic.core.DebugHelper;
import dg.widgets.hdmetallic.core.UIManager;
import dg.widgets.hdmetallic.core.WidgetService;

public class Composed2WidgetProvider extends AppWidgetProvider
{
	private void init(Context context)
	{
		//load widget service
		context.startService(new Intent(context, WidgetService.class));
		
		//update settings
		updateWidget(context);
		// The content refreshes run after updateWidget has pushed the layout with its click
		// wiring.
		UIManager.updateBatteryView(context);
		UIManager.updateClocksView(context);
		UIManager.updateWeatherView(context, false);
	 }
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{ 
		String action = intent.getAction();
		
		DebugHelper.log(this.getClass(),"Action: " + action);
		
		//re-init widget
		if (    action.equalsIgnoreCase(Action.Android.APPWIDGET_RESIZE)  ||
    			action.equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_UPDATE) ||
    			action.equalsIgnoreCase(Action.Android.APPWIDGET_ENABLED))
    	{		    			
			init(context);
    	}
		
		//open settings screen
		if (action.equalsIgnoreCase(Action.ACTION_OPEN_WEATHER_SETTINGS)) 
		{
			UIManager.showWeatherDialog(context);
		}	
		
		//open alarm screen
		if (action.equalsIgnoreCase(Action.ACTION_OPEN_ALARM_SCREEN)) 
		{
			// The else pairs only with this alarm check, so the weather-settings action also falls
			// through to super.onReceive; only the alarm action skips it.
			new AlarmProvider(context).openScreen();
		}	
		else
		{
			super.onReceive(context, intent);
		}
	} 
	
	private void updateWidget(Context context) 
	{ 
		//update widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
        new ComponentName(context.getPackageName(), this.getClass().getName()));
        
        for (int i=0; i<appWidgetIds.length; i++) 
 		{
 			int appWidgetId = appWidgetIds[i]; 
 			// Each widget gets its own RemoteViews built from the composed layout.
 			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.composed_layout2);
	        
	        // Create an intent to open settings screen
	        Intent refreshIntent = new Intent(context, Composed2WidgetProvider.class);
	        refreshIntent.setAction(Action.ACTION_OPEN_WEATHER_SETTINGS);
	        
	        //assign settings screen to weather icon and refresh widget button
	        views.setOnClickPendingIntent(R.id.imgWeather, PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, 0));
	        views.setOnClickPendingIntent(R.id.lytRefresh, PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, 0));

	         //alarm screens
	         Intent alarmIntent = new Intent(context, Composed2WidgetProvider.class);
	         alarmIntent.setAction(Action.ACTION_OPEN_ALARM_SCREEN);
	         // The different action makes this a separate PendingIntent even though it shares the
	         // widget's request code.
	         views.setOnClickPendingIntent(R.id.lytTime, PendingIntent.getBroadcast(context, appWidgetId, alarmIntent, 0));	         	
	        
		     appWidgetManager.updateAppWidget(appWidgetId, views);
 		} 
	} 
}
