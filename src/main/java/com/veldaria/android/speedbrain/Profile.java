/*
 * Shows the active user's brain performance indexes as a list, with one row per game type read
 * from an XML resource. onStart opens a modal progress dialog and starts a worker thread. That
 * thread fetches profile brain data unless the active profile is expired, then always posts an
 * empty message to the handler. The handler builds the rows on the UI thread, sets the adapter and
 * dismisses the dialog. Each row's bar scales its index against BPI_MAX, and tapping a row with a
 * positive id opens the BPI screen for that game type.
 */
package com.veldaria.android.speedbrain;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldaria.android.profile.BrainProfile;
import com.veldaria.android.profile.BrainProfileItem;
import com.veldaria.android.profile.ProfileProvider;

import fr.seldavia.android.notification.NotificationCenter;
import fr.seldavia.android.res.Resources;
import fr.seldavia.android.text.StringUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Profile extends MenuListActivity
{
	/**
	 * Top of the bar scale: a value equal to BPI_MAX gets a bar as wide as its background's
	 * declared width.
	 */
	public static final int BPI_MAX = 1700;

	/**
	 * Replaced with a new list by getBPIs on each handler message, and the new adapter is given
	 * that same list.
	 */
	private ArrayList<BrainPerformanceIndex> _bpis;
	private BPIAdapter _bpiAdapter;

    /**
     * Created while the activity is constructed, so handleMessage runs on the UI thread and is the
     * only place the list and adapter are set up.
     */
    private Handler handler = new Handler() 
    {
        @Override public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
            // A fetch that ends after the screen is gone has no list or dialog left to update.
            if (isDestroyed())
            	return;

            // Reads profile values directly, so it has to run after the worker thread's fetch has
            // finished.
            getBPIs();
    		
    		_bpiAdapter = new BPIAdapter(Profile.this, R.layout.profile_row, _bpis);

    		setListAdapter(_bpiAdapter);

            if (progressDialog != null)
            	progressDialog.dismiss();
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		
		// Observers are registered by method name, so these strings must match the public methods
		// userDidLogOut and refreshProfileData below.
		NotificationCenter.defaultCenter().addObserver_selector_name_object(this, "userDidLogOut", ProfileProvider.PROFILE_LOGGED_OUT_NOTIFICATION, null);
	    NotificationCenter.defaultCenter().addObserver_selector_name_object(this, "refreshProfileData", ProfileProvider.PROFILE_UPDATED_NOTIFICATION, null);
	}
	
	public void userDidLogOut()
	{
	}
	
	public void showCautionView()
	{
		
	}
	
	/**
	 * Runs on the worker thread started in onStart, and also whenever the profile-updated
	 * notification is delivered.
	 */
	public void refreshProfileData()
	{
        boolean isExpired = ProfileProvider.defaultProfileProvider(this).getActiveProfile().isExpired();
        
        BrainProfile brainProfile = ProfileProvider.defaultProfileProvider(this).getActiveProfile().brainProfile;
	}
	
	/**
	 * Maps a position to a category from the semicolon-separated Constants.PROFILE_SHOW_APPS; with
	 * "a;b;c", index 1 looks up category "b". Returns null past the end or when there is no brain
	 * profile, and a negative index throws.
	 */
	public BrainProfileItem getProfileItemAtIndex(int index)
	{
		String[] itemsToShow = Constants.PROFILE_SHOW_APPS.split(";");
		
		if(index < itemsToShow.length)
		{ 
	        BrainProfile brainProfile = ProfileProvider.defaultProfileProvider(this).getActiveProfile().brainProfile;
	        if(brainProfile != null)
	        {
	        	return brainProfile.profileItemWithCategoryNamed(itemsToShow[index]);
	        }
		}
		
		return null;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Undoes both registrations made in onCreate.
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	ProgressDialog progressDialog = null;

	@Override
	protected void onStart()
	{
		super.onStart();
		
		TextView title = (TextView)findViewById(R.id.header_title);
		title.setText(R.string.brain_profile);
		
		// Because onStart runs each time the screen becomes visible again, the dialog and the
		// fetch repeat on every return.
		progressDialog = ProgressDialog.show(Profile.this, getString(R.string.please_wait), getString(R.string.search_in_progress), true);
 
    	new Thread()
    	{
    		public void run()
    		{
    			try
    			{
		    		// An expired profile skips getProfileBrainData, and the list is then built
		    		// from the profile data already held.
		    		if(!ProfileProvider.defaultProfileProvider(Profile.this).getActiveProfile().isExpired())
		    		{
		    			ProfileProvider.defaultProfileProvider(Profile.this).getProfileBrainData();
		    		}
		    		
		    		refreshProfileData();
    			}
    			catch(Exception e)
    			{
    			}
    			finally
                {
                	// Posted even when the fetch throws, so a failed fetch still reaches the
                	// handler and the list still gets built.
                	handler.sendEmptyMessage(0);
                }
    		}
    	}.start();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	public void refreshData()
    {
	}	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		
		// This cast relies on the handler having set a BPIAdapter as the list adapter.
		BPIAdapter bpiAdapter = (BPIAdapter)l.getAdapter();
		
		BrainPerformanceIndex bpi = bpiAdapter.getItem(position);
		
		// Only rows with a positive game-type id open the detail screen.
		if(bpi != null && bpi.getId() > 0)
		{
			Intent vIntent = new Intent(this, BPI.class);
			
			vIntent.putExtra(BPI.GAME_TYPE, bpi.getId());
			
			startActivity(vIntent);
			
		}
	}
	
	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	static public class ViewHolder
    {
		public ImageView icon;
		public ImageView detail;
		public TextView name;
		public TextView value;
        public FrameLayout bar_bg;		
		public ImageView bar;
    }

	class BPIAdapter extends ArrayAdapter<BrainPerformanceIndex>
	{
		private LayoutInflater _layoutInflater = null;
		private ArrayList<BrainPerformanceIndex> _items;
		
		public BPIAdapter(Context context, int textViewResourceId, ArrayList<BrainPerformanceIndex> items)
		{
			super(context, textViewResourceId, items);
			_items = items;
			_layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			ViewHolder holder = null;
			
			// For a null item, convertView is returned as it is, which may be null.
			BrainPerformanceIndex bpi = _items.get(position);
			if (bpi != null)
			{
				if (v == null)
				{
					v = _layoutInflater.inflate(R.layout.profile_row, null);
					holder = new ViewHolder();

					holder.icon = (ImageView)v.findViewById(R.id.bpi_icon);
					holder.detail = (ImageView)v.findViewById(R.id.bpi_detail);
					holder.name = (TextView)v.findViewById(R.id.bpi_name);
					holder.value = (TextView)v.findViewById(R.id.bpi_value);
					holder.bar_bg = (FrameLayout)v.findViewById(R.id.bpi_bar_bg);		
					holder.bar = (ImageView)v.findViewById(R.id.bpi_bar);

					v.setTag(holder);
				} 
				else
					holder = (ViewHolder)v.getTag();

				int bpi_value = bpi.getValue();
				
				holder.icon.setImageResource(bpi.getResDrawableId());
				
				holder.detail.setImageResource(R.drawable.gray_arrow);
				// Rows are recycled, so visibility must be set both ways; the first row never
				// shows the arrow.
				if (position == 0)
					holder.detail.setVisibility(View.INVISIBLE);
				else
					holder.detail.setVisibility(View.VISIBLE);

				holder.name.setText(bpi.getName() + " ");

				holder.value.setText(String.valueOf(bpi_value));

				// Uses the declared layout width, not the measured one. With a 200-pixel
				// background and a value of 850, the bar is 850 * 200 / 1700 = 100. Multiplying
				// before dividing keeps integer precision.
				int bar_bg_width = holder.bar_bg.getLayoutParams().width;
				if (bpi_value > 0)
				{
					int bar_width = ((bpi_value * bar_bg_width) / BPI_MAX);
					holder.bar.setMinimumWidth(bar_width);
					holder.bar.setVisibility(View.VISIBLE);
				}
				else holder.bar.setVisibility(View.INVISIBLE);
			}

	        return v;
		}
	}
	
	/**
	 * One list row: the game-type id, its display label, its index value (0 unless the profile has
	 * a positive value), and its icon drawable id (0 when there is no icon attribute).
	 */
	public class BrainPerformanceIndex
	{
		private int _id;
		private String _name;
		private int _value;
		private int _resDrawableId;
		
		public int getId()
		{
			return _id;
		}
		public void setId(int id)
		{
			_id = id;
		}
		public String getName()
		{
			return _name;
		}
		public void setName(String name)
		{
			_name = name;
		}
		public int getValue()
		{
			return _value;
		}
		public void setValue(int value)
		{
			_value = value;
		}
		public int getResDrawableId()
		{
			return _resDrawableId;
		}
		public void setResDrawableId(int resDrawableId)
		{
			_resDrawableId = resDrawableId;
		}
	}
	private void getBPIs()
	{
		// A fresh list on each call; an adapter built earlier keeps the list it was given.
		_bpis = new ArrayList<BrainPerformanceIndex>();

		XmlResourceParser xpp = getResources().getXml(R.xml.veldaria_games_type);

		try
		{
			// Moves past the start-of-document event before the loop reads the first event type.
			xpp.next();
	    	int eventType = xpp.getEventType();
	    	String currentTag = null;
	    	BrainPerformanceIndex bpi = null;
	    	while (eventType != XmlPullParser.END_DOCUMENT)
	    	{
	            currentTag = xpp.getName();
	            if (eventType == XmlPullParser.START_TAG)
	            {
	            	if (currentTag != null && currentTag.equals("game_type"))
	            	{
	            		bpi = new BrainPerformanceIndex();
	            		
	            		// A missing or non-numeric id throws NumberFormatException, which neither
	            		// catch below handles, so it propagates to handleMessage.
	            		bpi.setId(Integer.parseInt(xpp.getAttributeValue(null, "id")));
	            		// The label comes from the string resource named "bpi_" plus the name
	            		// attribute, passed through the "%@ :" pattern.
	            		bpi.setName(StringUtil.stringWithFormat("%@ :", new String[]{Resources.getStringResourceByName(this, "bpi_" + xpp.getAttributeValue(null, "name"))}));

	            		String resDrawableId = xpp.getAttributeValue(null, "icon");
	            		// getIdentifier returns 0 when no drawable has that name.
	            		if (resDrawableId != null)
	            			bpi.setResDrawableId(getResources().getIdentifier(resDrawableId, "drawable", getPackageName()));
	            		
	    		        BrainProfile lc_profile = ProfileProvider.defaultProfileProvider(this).getActiveProfile().brainProfile;
	    		        if(lc_profile != null)
	    		        {
	    		        	// The profile is matched on the label attribute, not on the name
	    		        	// attribute used for the display text.
	    		        	BrainProfileItem lc_item = lc_profile.profileItemWithCategoryNamed(xpp.getAttributeValue(null, "label"));
	    		        	
	    		        	// A zero or negative index leaves the value at 0, which hides the bar.
	    		        	if (lc_item != null && lc_item.bpi > 0)
	    		        		bpi.setValue(lc_item.bpi);
	    		        }
	            		
	            	}
	            }
	            else if(eventType == XmlPullParser.END_TAG)
	            {
	            	// The item is added at its end tag, using the bpi created at the latest
	            	// game_type start tag.
	            	if (currentTag != null && currentTag.equals("game_type"))
	            		_bpis.add(bpi);
	            }
            	
            	eventType = xpp.next();
	       }
		}
		catch (XmlPullParserException e)
		{
		}
		catch (IOException e)
		{
		}
		
		// Also reached after a parse or IO error, keeping whatever items were added before the
		// error.
		xpp.close();
    }
}
