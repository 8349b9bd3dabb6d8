/*
 * Home screen, with buttons for How To Play and for starting a game through SelectSymbol. It
 * extends MenuActivity, so it carries the shared options menu. onStart finishes the screen
 * whenever the active profile is missing or not connected. The Back key always finishes it.
 */
package com.veldaria.android.speedbrain;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.veldaria.android.profile.LumosProfile;
import com.veldaria.android.profile.ProfileProvider;

public class Veldaria extends MenuActivity 
{
	
	private Button _startGameButton = null;
	private Button _howToPlayButton = null;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.veldaria);

        // setup the Button for How To Play
    	_howToPlayButton = (Button)findViewById(R.id.HowToPlayButton);
		_howToPlayButton.setOnClickListener(new View.OnClickListener() {
			/**
			 * Opens the How To Play screen.
			 */
			public void onClick(View v) 
			{
				Intent vIntent = new Intent(Veldaria.this, HowToPlay.class);
				startActivity(vIntent);
			}
			
		});
        
      // setup the Button for StartGame
    	_startGameButton = (Button)findViewById(R.id.StartGameButton);
		_startGameButton.setOnClickListener(new View.OnClickListener() {
			/**
			 * Opens the symbol selection screen.
			 */
			public void onClick(View v) 
			{
				// A game starts with symbol selection rather than going straight into play.
				Intent vIntent = new Intent(Veldaria.this, SelectSymbol.class);
				startActivity(vIntent);
			}
			
		});
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		
		LumosProfile profile = ProfileProvider.defaultProfileProvider(this).getActiveProfile();
		// This is checked on every start, not only on creation, so coming back here after the
		// profile has lost its connection also closes the screen.
		if ( profile == null || ! profile.isProfileConnected() )
			this.finish();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{  
		boolean vResult;
		// Every Back event, repeats included, finishes the screen and returns true, so the default
		// key handling does not run.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) 
		{  
			this.finish();
			vResult = true;
		}
		else
			vResult = super.onKeyDown(keyCode, event);
		return vResult;
	}
}
