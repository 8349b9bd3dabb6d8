/*
 * Gives list screens the same options menu as MenuActivity, on a ListActivity base. The menu is
 * inflated from R.menu.options_menu, and each of its four items opens its screen. Both classes
 * hold the same switch, so adding or changing an item means editing both.
 */
package com.veldaria.android.speedbrain;

import android.app.ListActivity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.veldaria.android.profile.ProfileProvider;

public class MenuListActivity extends ListActivity
{
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.options_menu, menu);
	    // Returning true lets the inflated menu be shown.
	    return true;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    boolean vResult = false;
		Intent vIntent;
		
		// Known items start their screen and return true; any other id returns false as unhandled.
		switch (item.getItemId()) 
	    {
	        case R.id.menu_science:
				vIntent = new Intent(this, Science.class);
				startActivity(vIntent);
	            vResult = true;
	            break;
	        case R.id.menu_high_scores:
				vIntent = new Intent(this, HighScores.class);
				startActivity(vIntent);
	            vResult = true;
	            break;
	        case R.id.menu_profile:
	        	ProfileProvider.defaultProfileProvider(this).shouldReloadProfileBPI = true; 
				vIntent = new Intent(this, Profile.class);
				startActivity(vIntent);
	            vResult = true;
	            break;
	        case R.id.menu_settings:
				vIntent = new Intent(this, Settings.class);
				startActivity(vIntent);
				vResult = true;
	            break;
	        default:
	    }
		
		return vResult;
	}
}
