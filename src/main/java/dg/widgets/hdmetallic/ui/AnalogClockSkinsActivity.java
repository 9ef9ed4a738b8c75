/*
 * Lets the user pick an analog clock skin for one widget instance. onCreate reads the widget ID
 * from the launching intent and lists the skins from AnalogClockSkin.getItems() through the inner
 * adapter. A tap builds RemoteViews with the chosen dial and glass images and today's day of
 * month. For a positive widget ID it pushes those views to the widget and stores the list position
 * under "AnalogClock" plus the ID, which AnalogClockWidgetProvider.updateDisplayState reads back
 * as an index into the same skin list, then it returns RESULT_OK and finishes.
 */
package dg.widgets.hdmetallic.ui;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import dg.widgets.hdmetallic.R;
import dg.widgets.hdmetallic.core.AnalogClockSkin;
import dg.widgets.hdmetallic.core.DebugHelper;
import dg.widgets.hdmetallic.core.Settings;

import java.util.Date;
import java.util.List;

public class AnalogClockSkinsActivity extends ListActivity 
{
	/**
	 * Skin list whose positions are saved as skin IDs, so its order must match the list the
	 * provider indexes.
	 */
	private List<AnalogClockSkin> _list;
	/**
	 * Stays INVALID_APPWIDGET_ID when the extra is absent, which fails the later positive check
	 * and skips the widget update.
	 */
	private int _widgetID;	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.analog_clock_skins_layout);
        
        _list = AnalogClockSkin.getItems();
        
		// Marked cancelled up front so leaving without a choice reports cancel to the host; only
		// an item click replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) 
		{
			_widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		} 
		else 
		{    
			// finish() only schedules closing; the rest of onCreate still runs with _widgetID left
			// at its default.
			finish();
		}	
		
		setListAdapter(new ClocksListAdapter(this, _list)); 
		
		ListView lv = getListView();
	    
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The position indexes _list directly because the adapter shows the same list in
				// the same order.
				int backID = _list.get(position).backgroundID;
				int glassID = _list.get(position).glassID;
				
		        RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(), R.layout.analog_clock_layout);
 
				//renew view 
		        views.setImageViewResource(R.id.imgDial, backID);
		        views.setImageViewResource(R.id.imgGlass, glassID);
		        // Date.getDate() is the day of month, 1 to 31, so on the seventh the label reads
		        // "7".
		        views.setTextViewText(R.id.tbxDate, "" + new Date().getDate());
		         
		        if(_widgetID > 0)
		        {
			        //apply widget
			        AppWidgetManager.getInstance(getApplicationContext()).updateAppWidget(_widgetID, views);
			        
			        //save config
			        Settings set = new Settings(getApplicationContext());
			        // Saved as text, e.g. widget 42 choosing the third row stores key
			        // "AnalogClock42" with value "2".
			        set.setValue("AnalogClock" + _widgetID, "" + position);
			        DebugHelper.log("AnalogClockActivity => wid: " + _widgetID + ", skinid: " + position);
		        }
				
				Intent result = new Intent();
			    result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _widgetID);
			    // Redraws every analog widget from saved settings, so the new skin also goes
			    // through the provider's path.
			    AnalogClockWidgetProvider.updateDisplayState(getApplicationContext());
			    setResult(RESULT_OK, result);
			    finish();
			}
		});  
    }
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}    

  
    /**
     * Inflates a fresh row on every call instead of reusing convertView, and fills it with the
     * skin's name and preview image.
     */
    private class ClocksListAdapter extends ArrayAdapter<AnalogClockSkin> 
    { 
    	private final List<AnalogClockSkin> list; 
    	LayoutInflater inflater;
    	
    	public ClocksListAdapter(Context context, List<AnalogClockSkin> objects) 
    	{ 
    		// Because getView is overridden, the resource argument is never used to inflate rows.
    		super(context, R.id.LinearLayout1, objects); 
    		inflater = LayoutInflater.from(context);
    		this.list = objects; } 
    	
    	@Override 
    	public View getView(int position, View convertView, ViewGroup parent) 
    	{ 
    		//init label
    		View view = inflater.inflate(R.layout.analog_clock_skins_list_item_layout,	null); 
    		TextView tbx = view.findViewById(R.id.tbxLabel); 
    		ImageView img = view.findViewById(R.id.imgPreview); 
    		tbx.setText(list.get(position).name); 
    		img.setImageResource(list.get(position).previewID); 
 
    		return view; 
    	} 
    }
}
