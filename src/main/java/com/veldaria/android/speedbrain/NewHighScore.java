/*
 * Asks the player for a name for a new high score. On create it forces the soft keyboard up. When
 * Done is pressed with a non-empty name, it records the game engine's current score under that
 * name, hides the keyboard and passes the incoming intent on to Results. onStart fills in the name
 * from HighScoresManager.lastScoreName, and onStop saves the high scores, so the score added on
 * click is written once this screen stops.
 */
package com.veldaria.android.speedbrain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.veldaria.android.common.game.CommonGameEngine;
import com.veldaria.android.highscores.HighScoresManager;

public class NewHighScore extends Activity 
{
	private Button _doneButton = null;
	private EditText _nameEdit = null;
	InputMethodManager imm = null;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_high_score);
        
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED raises the keyboard at once, so the player can type without tapping the
        // field first.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        
        
    	_nameEdit = (EditText)findViewById(R.id.NameEdit);
    	
    	_doneButton = (Button)findViewById(R.id.DoneButton);
		_doneButton.setOnClickListener(new View.OnClickListener() {
			/**
			 * Saves the score under the entered name and shows the results.
			 */
			public void onClick(View v) 
			{
				// An empty name does nothing, so the screen stays open until some text is entered.
				if ( _nameEdit.getText().toString().length() > 0 )
				{
					hideVirtualKeyboard();
					newHighScoreController_didTerminateWithName(_nameEdit.getText().toString());
		            Intent vIntent = getIntent();
		            // Copying the incoming intent keeps its extras for Results; only the target
		            // class changes.
		            Intent intent = new Intent(vIntent);
		            intent.setClass(NewHighScore.this, Results.class);
		    		startActivity(intent);
		    		// Done once: Back from Results does not come here to save the score again.
		    		finish();
				}
			}
			
		});
    }
    
    
    private void hideVirtualKeyboard()
    {
    	// imm is set in onCreate; this check covers a null system service.
    	if ( imm != null )
    	{
    		imm.hideSoftInputFromWindow(_nameEdit.getWindowToken(), 0);
    	}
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
		
		String vLastScoreName = HighScoresManager.sharedInstance(this).lastScoreName;
		if ( vLastScoreName != null )
			_nameEdit.setText(vLastScoreName);
	}
	
	@Override
	protected void onStop(){
		// This runs after a click has added a score, so the new entry is saved when the screen
		// leaves view.
		HighScoresManager.sharedInstance(this).saveHighScores();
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
	
	/**
	 * Records the current game score under the given name.
	 */
	public void newHighScoreController_didTerminateWithName(String in_name)
	{
		HighScoresManager lc_highscoreManager = HighScoresManager.sharedInstance(this);
		
		lc_highscoreManager.addScore_forName(CommonGameEngine.sharedInstance(getApplicationContext()).score(), in_name);
	}
}
