/*
 * Lets a user ask for a password reset by e-mail, then sends them back to SignIn. Submit passes
 * the address to the shared ProfileProvider only when the field is non-empty, and opens SignIn in
 * both cases. The activity also registers with the NotificationCenter for the reset and
 * request-failed notifications, under the names of the two handler methods. It removes itself in
 * onDestroy, so the center holds no reference once the activity is gone.
 */
package com.veldaria.android.speedbrain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veldaria.android.profile.ProfileProvider;

import fr.seldavia.android.notification.NotificationCenter;

public class PasswordForgotten extends Activity 
{
	private EditText _email = null;
    
	private Button _submitButton = null;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_forgotten);
        
        _email = (EditText)findViewById(R.id.EmailEdit);

        _submitButton = (Button)findViewById(R.id.SubmitButton);
        _submitButton.setOnClickListener(new View.OnClickListener() {
			/**
			 * Requests a password reset, then goes back to sign in.
			 */
			public void onClick(View v) 
			{
				if ( _email.getText().length() > 0 )
					ProfileProvider.defaultProfileProvider(PasswordForgotten.this).passwordResetRequest(_email.getText().toString());
				// SignIn opens even when no address was entered, so Submit always leaves this
				// screen for sign-in.
				Intent vIntent = new Intent(PasswordForgotten.this, SignIn.class);
				startActivity(vIntent);	
			}
			
		});
		
        
		// Notification
		NotificationCenter.defaultCenter().addObserver_selector_name_object(this, "passwordResetSucceed", ProfileProvider.PROFILE_PASWORD_RESET_NOTIFICATION, null);
		// The selector strings match the public method names below, so renaming either method
		// means changing its string here too.
		NotificationCenter.defaultCenter().addObserver_selector_name_object(this, "passwordResetFailed", ProfileProvider.PROFILE_REQUEST_FAILED_NOTIFICATION, null);

    }
    
    
    public void passwordResetSucceed()
    {
    	
    }
    
    
    public void passwordResetFailed()
    {
    	
    }

	@Override
	protected void onDestroy(){
		super.onDestroy();
		NotificationCenter.defaultCenter().removeObserver(this);
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		
		// The header text is set in onStart, so it is applied again each time the screen comes
		// back into view.
		TextView vTextView = (TextView) findViewById(R.id.header_title);
		vTextView.setText( R.string.forgotten_password_title );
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
		// Only the first Back event of a press opens SignIn and consumes the event; repeats and
		// other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) 
		{  
			Intent vIntent = new Intent(this, SignIn.class);
			startActivity(vIntent);
			vResult = true;
		}
		else
			vResult = super.onKeyDown(keyCode, event);
		return vResult;
	}
}
