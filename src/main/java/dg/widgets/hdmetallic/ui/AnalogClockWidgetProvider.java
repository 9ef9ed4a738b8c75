/*
 * Receives widget broadcasts and redraws every analog clock widget. onReceive redraws on any
 * action, also starts WidgetService and redraws again for resize, update and enabled, and redraws
 * once more on time tick or time change. All other actions go to the base AppWidgetProvider.
 * updateDisplayState reads each widget's skin index from Settings under "AnalogClock" plus the
 * widget ID, which AnalogClockSkinsActivity writes, then sets the dial, glass, date and a click
 * intent that reopens the skin picker for that widget.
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
import dg.widgets.hdmetallic.core.AnalogClockSkin;
import dg.widgets.hdmetallic.core.DebugHelper;
import dg.widgets.hdmetallic.core.Settings;
import dg.widgets.hdmetallic.core.WidgetService;

import java.util.Date;
import java.util.List;

public class AnalogClockWidgetProvider extends AppWidgetProvider 
{
	/**
	 * Starts WidgetService, then redraws all analog widgets.
	 */
	private void init(Context context, int widgetID)
	{
		//load service
		context.startService(new Intent(context, WidgetService.class));		
		updateDisplayState(context);
	 }
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{ 
		String action = intent.getAction();
		
		DebugHelper.log(this.getClass(), "Event: Receive - Action: " + intent.getAction());
		// Every action triggers a redraw before the action is even checked.
		updateDisplayState(context);

		//Reset widget
		if (    action.equalsIgnoreCase(Action.Android.APPWIDGET_RESIZE)  ||
    			action.equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_UPDATE) ||
    			action.equalsIgnoreCase(Action.Android.APPWIDGET_ENABLED))
    	{		    	
    			int widgetID = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,0);
    			init(context, widgetID);
    	}	
		
		//updating analog clock
		if (action.equals(Intent.ACTION_TIME_TICK) ||
				action.equals(Intent.ACTION_TIME_CHANGED) )
		{
			updateDisplayState(context);
		}
		else
		{
			// Time tick and time change stop here; every other action, including the reset ones,
			// reaches AppWidgetProvider's own dispatch.
			super.onReceive(context, intent);
		}	
	}
	
	
	
	public static void updateDisplayState(Context context) 
	{ 
		List<AnalogClockSkin> skins = AnalogClockSkin.getItems();
		Settings set = new Settings(context);
		
        // A single RemoteViews is built once and refilled for each widget in the loop: every pass
        // sets the click intent and date, and the images only when a skin is stored.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.analog_clock_layout);
        Date dt = new Date();
        
        //update widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
        new ComponentName(context.getPackageName(), AnalogClockWidgetProvider.class.getName()));
        
        for (int i=0; i<appWidgetIds.length; i++) 
 		{
 			int appWidgetId = appWidgetIds[i]; 	
 			
 			Intent intent = new Intent(context, AnalogClockSkinsActivity.class);
 			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
 			// Using the widget ID as the request code keeps one PendingIntent per widget, and
 			// FLAG_CANCEL_CURRENT replaces the older one so the widget ID extra stays current.
 			PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
 			views.setOnClickPendingIntent(R.id.imgGlass, pendingIntent);
 			
 			views.setTextViewText(R.id.tbxDate, "" + dt.getDate());
 			
 			//load settings
 			String key = "AnalogClock" + appWidgetIds[i];
 			
 			// Widgets with no stored skin are never pushed an update here.
 			if(set.getValue(key) != null)
 			{
 				String orgVal = set.getValue(key).trim();
 				// The stored value is a list position as text, e.g. "2" selects skins.get(2).
 				int skinID = Integer.parseInt(orgVal);
 				DebugHelper.log("AnalogClock => wid: " + appWidgetIds[i] + ", skinid: " + skinID + ", org:" + orgVal);
 				
 				int backID = skins.get(skinID).backgroundID;
 				int glassID = skins.get(skinID).glassID;
 				
 		        views.setImageViewResource(R.id.imgDial, backID);
 		        views.setImageViewResource(R.id.imgGlass,  glassID);
 		        
 		       // This is the only update call, so the picker intent and date reach only widgets
 		       // that have a saved skin.
 		       AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
 			}
 		} 
	} 
}
