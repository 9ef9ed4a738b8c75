/*
 * Keeps the horizontal battery widget drawn: a resize, update or enable broadcast starts
 * WidgetService and has UIManager redraw the battery view. Every broadcast, including those three,
 * then goes on to AppWidgetProvider's own dispatch.
 */
package dg.widgets.hdmetallic.ui;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import dg.widgets.hdmetallic.core.Action;
import dg.widgets.hdmetallic.core.DebugHelper;
import dg.widgets.hdmetallic.core.UIManager;
import dg.widgets.hdmetallic.core.WidgetService;

/**
 * Horizontal battery widget; WidgetService redraws its bar on battery changes.
 */
public class LargeHorizontalBatteryWidgetProvider extends AppWidgetProvider
{
	private void init(Context context)
	{
		//load widget service
		context.startService(new Intent(context, WidgetService.class));
		
		// Draws at once instead of waiting for the service's next battery change.
		UIManager.updateBatteryView(context);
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
		// Runs for the re-init actions too, so the base class still calls onUpdate, onEnabled and
		// the rest.
		super.onReceive(context, intent);
	} 
}
