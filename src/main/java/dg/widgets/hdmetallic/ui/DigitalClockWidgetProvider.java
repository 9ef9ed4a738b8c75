/*
 * Handles the digital clock widget. Every broadcast, whatever its action, ends in init, which
 * starts WidgetService, rewires each instance's background tap to send ACTION_OPEN_ALARM_SCREEN
 * back here, and refreshes the clocks through UIManager. When that alarm action arrives,
 * AlarmProvider opens the alarm screen before the re-init. The base AppWidgetProvider.onReceive is
 * never called, so none of its per-event callbacks run.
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

public class DigitalClockWidgetProvider extends AppWidgetProvider {
		
		private void init(Context context)
		{
			//load service
			context.startService(new Intent(context, WidgetService.class));
			
			//update settings
			updateWidget(context);
			// Clock content is refreshed after each instance has been given its new click wiring.
			UIManager.updateClocksView(context);
		 }
		
		@Override
		public void onReceive(Context context, Intent intent) 
		{ 
			String action = intent.getAction();
			
			DebugHelper.log(this.getClass(),"Action: " + action);
			
			//open alarm screen
			if (action.equalsIgnoreCase(Action.ACTION_OPEN_ALARM_SCREEN)) 
			{
				new AlarmProvider(context).openScreen();
			}	
			// Runs for every action, the alarm tap included, so any broadcast rebuilds all
			// instances.
			init(context);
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
	 	        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.digital_clock_layout);

		         //open alarm screen
		         Intent alarmIntent = new Intent(context, DigitalClockWidgetProvider.class);
		         alarmIntent.setAction(Action.ACTION_OPEN_ALARM_SCREEN);
		         // The widget ID as request code gives each instance its own PendingIntent.
		         views.setOnClickPendingIntent(R.id.imgBack, PendingIntent.getBroadcast(context, appWidgetId, alarmIntent, 0));
		        
		        appWidgetManager.updateAppWidget(appWidgetId, views);
	 		} 
		} 
	}
