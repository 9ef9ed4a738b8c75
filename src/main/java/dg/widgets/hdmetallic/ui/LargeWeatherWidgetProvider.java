/*
 * Drives the large weather widget. On resize, update or enabled broadcasts it starts WidgetService
 * and gives each instance fresh RemoteViews whose refresh area and glass both send
 * ACTION_OPEN_WEATHER_SETTINGS back to this provider. That action opens the weather dialog through
 * UIManager. Every other action, the reset ones included, is passed to the base AppWidgetProvider.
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

public class LargeWeatherWidgetProvider extends AppWidgetProvider
{
	private void init(Context context)
	{
		//load widget service
		context.startService(new Intent(context, WidgetService.class));
		
		//update settings
		updateWidget(context);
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
		else
		{
			super.onReceive(context, intent);
		}
	} 
	
	private void updateWidget(Context context) 
	{ 
		//update widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // getClass() limits the IDs to instances of this provider.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
        new ComponentName(context.getPackageName(), this.getClass().getName()));
        
        for (int i=0; i<appWidgetIds.length; i++) 
 		{
 			int appWidgetId = appWidgetIds[i]; 
 			// A new layout per widget that carries only the click wiring set below.
 			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_large_layout);
	        
	        // Create an intent to open settings screen
	        Intent refreshIntent = new Intent(context, LargeWeatherWidgetProvider.class);
	        refreshIntent.setAction(Action.ACTION_OPEN_WEATHER_SETTINGS);
	        
	        //assign settings screen to refresh button and glass
	        views.setOnClickPendingIntent(R.id.lytRefresh, PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, 0));
	        // Same intent and request code as the refresh area, so both views share one
	        // PendingIntent; flag 0 reuses a matching existing one.
	        views.setOnClickPendingIntent(R.id.imgGlass, PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, 0));
	         
		     // Pushed per widget, so each instance's taps carry its own request code.
		     appWidgetManager.updateAppWidget(appWidgetId, views);
 		} 
	} 
}
