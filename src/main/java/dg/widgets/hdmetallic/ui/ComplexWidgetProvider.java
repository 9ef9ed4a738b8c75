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

/**
 * Complex widget: clock, battery lights and weather; the weather icon opens the weather settings,
 * the clock the alarm screen.
 */
public class ComplexWidgetProvider extends AppWidgetProvider
{
	private void init(Context context)
	{
		//load widget service
		context.startService(new Intent(context, WidgetService.class));
		
		//update settings
		updateWidget(context);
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
 			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.complex_layout);
	        
	        // weather icon, or the refresh icon when there is no data, opens the settings screen
	        Intent refreshIntent = new Intent(context, ComplexWidgetProvider.class);
	        refreshIntent.setAction(Action.ACTION_OPEN_WEATHER_SETTINGS);
	        views.setOnClickPendingIntent(R.id.imgWeather, PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, 0));

	        // the invisible button over the clock opens the alarm screen
	        Intent alarmIntent = new Intent(context, ComplexWidgetProvider.class);
	        alarmIntent.setAction(Action.ACTION_OPEN_ALARM_SCREEN);
	        views.setOnClickPendingIntent(R.id.btnInvisibe, PendingIntent.getBroadcast(context, appWidgetId, alarmIntent, 0));
	        
		     appWidgetManager.updateAppWidget(appWidgetId, views);
 		} 
	} 
}
