package com.veldaria.android.speedbrain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.veldaria.android.percentile.PercentileManager;
import com.veldaria.android.profile.LumosProfile;
import com.veldaria.android.profile.ProfileProvider;

import fr.seldavia.android.iphone.KeychainWrapper;

import java.util.Locale;

/**
 * Splash screen. On each start it shows the splash, then opens the first-launch, sign-up or main
 * screen, or shows a connection error.
 */
public class Main extends Activity 
{
	/**
	 * While true, the splash loop keeps counting toward Constants.START_SCREEN_DURATION. Once
	 * false, the loop exits at its next check.
	 */
	private boolean _active = true;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		this.setContentView(R.layout.main);
		
		PercentileManager.defaultPercentileManager(this);

		// Default app locale to English
		changeLocale("EN");
	}
	
	/**
	 * Shows the splash screen for a while, then opens the next screen
	 * or reports a connection error.
	 */
	private void showStartScreen()
	{
		Thread splashTread = new Thread()
		{
            @Override
            public void run() 
            {
            	// Time spent in getNextScreen counts toward the splash time. For example, 600 ms
            	// spent there leaves 900 ms, slept in nine 100 ms steps.
            	long waited = System.currentTimeMillis();
            	
            	Intent vIntent = getNextScreen();
            	
				try 
				{
					
	                waited = System.currentTimeMillis() - waited;

				// Wait given period of time
					while(_active && (waited < Constants.START_SCREEN_DURATION)) 
					{
						// Sleeping in 100 ms steps means a change of _active is seen within one
						// step.
						sleep(100);   
						if(_active) 
						{
							waited += 100;
						}
					}
					
					
				}
				catch(InterruptedException ex) 
				{
			    }
				
				
				// This runs on the background thread. The error dialog must be built on the UI
				// thread, so it goes through the handler.
				if ( vIntent != null )
				{
					startActivity(vIntent);
					// The splash is done once it has led on, so Back from the next screen leaves.
					finish();
				}
				else
					handler.sendEmptyMessage(0);
            }
        };
        splashTread.start();
	}
	
	
	/**
	 * Picks the screen to show after the splash screen, or null when the
	 * saved credentials could not sign in.
	 */
	private Intent getNextScreen()
	{
		Intent vResult = null;
		
		// The first launch only shows DidYouKnow and clears the flag, so the next launch takes the
		// sign-in path.
		boolean vFirstLaunch = Preferences.isFirstLaunch(this);
		if ( vFirstLaunch )
		{
			Preferences.setIsFirstLaunch(this, false);
			vResult =  new Intent(Main.this, DidYouKnow.class);
		}
		else
		{
			String vSavedLogin = KeychainWrapper.defaultKeychainWrapper().login();
			String vPassword = KeychainWrapper.defaultKeychainWrapper().password();

			
			// Sign-in is tried only when both login and password are stored. Otherwise the user
			// goes to sign-up.
			if ( vSavedLogin != null && vPassword != null )
			{
				SignIn.signIn(this, vSavedLogin, vPassword);
				LumosProfile profile = ProfileProvider.defaultProfileProvider(this).getActiveProfile();
				// The result stays null when the saved credentials did not connect, and the caller
				// then shows the connection error.
				if ( profile.isProfileConnected() )
					vResult =  new Intent(Main.this, Veldaria.class);
			}
			else
			{
				vResult =  new Intent(Main.this, SignUp.class);
			}
		}
		
		return vResult;
	}
	
	/**
	 * Applies the given locale to the app resources.
	 */
	public void changeLocale(String pLanguageIsoCode)
	{
		// The one-argument Locale constructor takes a language code, so "EN" means English with no
		// country.
		Locale vLocale = new Locale(pLanguageIsoCode); 
		// The JVM default and the resource configuration are set together, so formatting and
		// loaded resources use the same language.
		Locale.setDefault(vLocale);
		Configuration vConfig = new Configuration();
		vConfig.locale = vLocale;
		getBaseContext().getResources().updateConfiguration(vConfig, getBaseContext().getResources().getDisplayMetrics());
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
		
		FlurryAgent.onStartSession( this, Constants.FLURRY_API_KEY );
		FlurryAgent.setLogEnabled( true );
		
		// This runs on every start, so coming back here starts a new splash thread and navigation
		// again.
		showStartScreen();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		// Ends the analytics session opened in onStart.
		FlurryAgent.onEndSession( this );
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	/**
	 * This handler is created on the main thread with its looper, so handleMessage runs on the UI
	 * thread and can show a dialog.
	 */
	private Handler handler = new Handler()
	{
		
		/*
		 * (non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message pMessage)
		{
			super.handleMessage(pMessage);
			
			AlertDialog alertDialog  = new AlertDialog.Builder(Main.this).create();
			// The dialog cannot be cancelled, so the only way out is the quit button, which
			// finishes this activity.
			alertDialog.setCancelable(false);
			alertDialog.setTitle( getString(R.string.error) );
			alertDialog.setMessage( getString( R.string.profile_dialog_connection_error ) );
			DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int buttonClicked) 
				{
					Main.this.finish();
				}
			};
			
			alertDialog.setButton( getString( R.string.quit ), quitListener);
			alertDialog.show();
		}
	};
	
}
