/*
 * Applies a screen brightness level passed in intent extras. When the action name is
 * ACTION_SET_BRIGHTNESS, it switches system brightness to manual mode, writes the level, and sets
 * this window's own brightness so the change shows at once. A background thread then waits half a
 * second, broadcasts ACTION_UPDATE to PowerSavingWidgetProvider so that widget can refresh, and
 * finishes the activity. Any other action name leaves the activity open.
 */
package dg.widgets.hdmetallic.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import dg.widgets.hdmetallic.R;
import dg.widgets.hdmetallic.core.Action;
import dg.widgets.hdmetallic.core.Dictionary;

public class InvisibleActivity  extends Activity 
{
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.invisible_activity_layout);
        
        //get extras  
       Bundle extras = this.getIntent().getExtras();
       String actionName = extras.getString(Dictionary.KEY_ACTION_NAME);
       
       if(actionName != null)
       {
    	   if(actionName.equals(Action.ACTION_SET_BRIGHTNESS))
    	   {
    	       //set screen brightness to level
    	       int brightness = extras.getInt(Dictionary.KEY_BRIGHTNESS_VALUE, 255);

    	       // Kept in a final local so the thread below can send the broadcast and finish this
    	       // activity.
    	       final Activity activity = this;
    	       // change brightness immidiately without sliding it on screen

    	       //set manual mode
    	       Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    	       
    	       //set brightness
    	       Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    	       
    	       Window window = getWindow();
    	       WindowManager.LayoutParams lp = window.getAttributes();
    	       // Window brightness runs from 0.0 to 1.0, so the level is scaled, e.g. 128 gives
    	       // about 0.502.
    	       lp.screenBrightness = (float)brightness / 255;
    	       window.setAttributes(lp);
    	       
    	       //wait
    	       Thread t = new Thread()
    	       {
    	           @Override
    	           public void run()
    	           {
    	               try
    	               {
    	                   // The delay runs off the main thread, so the screen stays responsive;
    	                   // an interrupt skips the broadcast.
    	                   sleep(500);
    	                   // and update widget state
    	                   Intent intent = new Intent(activity, PowerSavingWidgetProvider.class);
    	                   intent.setAction(Action.ACTION_UPDATE);
    	                   sendBroadcast(intent);
    	               }
    	               catch(InterruptedException ex)
    	               {
    	               }
    	               // Reached whether or not the sleep completed, so the activity always closes
    	               // once this branch has started.
    	               activity.finish();
    	           }
    	       };

    	       t.start();
    	   }
       }
    }
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
}
