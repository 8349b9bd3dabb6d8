/*
 * Edits the birthday, education level and gender of the active profile. initData, called from
 * onStart, copies these profile fields into mYear/mMonth/mDay, mEducationLevel and mGender. Each
 * button opens a managed dialog, and a choice writes the value to these fields and straight onto
 * the active profile. onStop calls updateUserProfile to push the edited profile. In sign-up mode,
 * which is the default when the intent has no SIGN_UP_MODE extra, a Next button leads on to
 * Veldaria; otherwise the button is hidden.
 */
package com.veldaria.android.speedbrain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.veldaria.android.profile.LumosProfile;
import com.veldaria.android.profile.ProfileProvider;

import fr.seldavia.android.notification.NotificationCenter;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Personalize extends Activity 
{
	static final int BIRTHDAY_DIALOG_ID = 0;
	static final int EDUCATION_LEVEL_DIALOG_ID = 1;
	static final int GENDER_DIALOG_ID = 2;
	
	public static final String SIGN_UP_MODE = "SIGN_UP_MODE";

    private Button _birthdayButton = null;
    private Button _educationLevelButton = null;
    private Button _genderButton = null;
    private Button _nextButton = null;
	
	/**
	 * Labels and ids are parallel arrays: the label at index i is stored as the id at the same
	 * index. For example, "PhD" at index 6 is saved as 7, and "Other" at index 7 as 99.
	 */
	private static final String EDUCATION_LEVEL_LABELS[] = {"Some high school", "High school", "Some college", "College degree (BA/BS)", "Professional degree (law, medecine, etc.)", "Masters degree", "PhD", "Other"};
	private static final int EDUCATION_LEVEL_IDS[] = {1, 2, 3, 4, 5, 6, 7, 99};
	
	private static final String GENDER_LABELS[] = {"Male", "Female"};
	private static final int GENDER_IDS[] = {0, 1};
	
    /**
     * mMonth is zero-based, as in Calendar and DatePickerDialog, so January is 0.
     */
    private int mDay; 
    private int mMonth;
    private int mYear;
    
    /**
     * -1 means no value yet. It matches no id, so the choice list opens with nothing checked.
     */
    private int mEducationLevel = -1;
    private int mGender = -1;

    
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() 
    {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
        {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            
            // GregorianCalendar takes the same zero-based month, so the picked date maps straight
            // to a Date; for example, 3 March 1990 arrives as (1990, 2, 3).
            ProfileProvider.defaultProfileProvider(Personalize.this).getActiveProfile().birthday = new GregorianCalendar(mYear, mMonth, mDay).getTime();
        }
    };
	     
    /**
     * Called when the activity is first created.
     */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.personalize);
        
    	_birthdayButton = (Button)findViewById(R.id.BirthdayButton);
    	_birthdayButton.setOnClickListener(new View.OnClickListener() {
			/**
			 * Shows the birthday picker.
			 */
			public void onClick(View v) 
			{
				showDialog(BIRTHDAY_DIALOG_ID);
			}
			
		});

        
    	_educationLevelButton = (Button)findViewById(R.id.EducationLevelButton);
    	_educationLevelButton.setOnClickListener(new View.OnClickListener() {
			/**
			 * Shows the education level choice.
			 */
			public void onClick(View v) 
			{
				showDialog(EDUCATION_LEVEL_DIALOG_ID);
			}
			
		});
    	
    	_genderButton = (Button)findViewById(R.id.GenderButton);
    	_genderButton.setOnClickListener(new View.OnClickListener() {
			/**
			 * Shows the gender choice.
			 */
			public void onClick(View v) 
			{
				showDialog(GENDER_DIALOG_ID);
			}
			
		});
    	
       	_nextButton = (Button)findViewById(R.id.NextButton);
    	_nextButton.setOnClickListener(new View.OnClickListener() {
			/**
			 * Goes on to the main screen.
			 */
			public void onClick(View v) 
			{
				Intent intent = new Intent(Personalize.this, Veldaria.class);
				// CLEAR_TOP means that if a Veldaria is already in the task, the screens above it
				// close and that instance comes forward instead of a new copy being stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Personalize.this.startActivity(intent);
			}
			
		});
		
		// Notifications
		NotificationCenter.defaultCenter().addObserver_selector_name_object(this, "refreshProfileData", ProfileProvider.PROFILE_UPDATED_NOTIFICATION, null);
		 
	}
	
	public void refreshProfileData()
	{
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
    	AlertDialog vDialog = null;
        // Activity keeps each managed dialog after its first onCreateDialog, so each list's
        // checked item is taken only when that dialog is first built.
        switch (id) 
        {
            case BIRTHDAY_DIALOG_ID:
                // date picker on the stored birthday
            	vDialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
                break;
                
            case EDUCATION_LEVEL_DIALOG_ID:
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle(getString(R.string.education_level));
		        builder.setSingleChoiceItems(EDUCATION_LEVEL_LABELS, getEducationLevelSelected(), new DialogInterface.OnClickListener() 
		        {
		            public void onClick(DialogInterface dialog, int item) 
		            {
						mEducationLevel = EDUCATION_LEVEL_IDS[item];
						// educationLevel is kept as a string, and initData parses it back with
						// Integer.parseInt, so it must stay a decimal number such as "7".
						ProfileProvider.defaultProfileProvider(Personalize.this).getActiveProfile().educationLevel = String.valueOf(mEducationLevel);
		            }
		        });
		        vDialog = builder.create();
		        break;
		        
            case GENDER_DIALOG_ID:
        		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
        		builder2.setTitle(getString(R.string.gender));
        		builder2.setSingleChoiceItems(GENDER_LABELS, getGenderSelected(), new DialogInterface.OnClickListener() 
		        {
		            public void onClick(DialogInterface dialog, int item) 
		            {
						mGender= GENDER_IDS[item];
						ProfileProvider.defaultProfileProvider(Personalize.this).getActiveProfile().gender = mGender;
		            }
		        });
		        vDialog = builder2.create();
		        break;
        }
        return vDialog;
    }
    
   
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) 
    {
        switch (id) 
        {
            // Runs before every show, so the kept date picker moves to the current
            // mYear/mMonth/mDay.
            case BIRTHDAY_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
                break;
        }
    }
  
    
    /**
     * Index of the current education level in the choice list, or -1.
     */
    private int getEducationLevelSelected()
    {
    	// Linear search over the ids: mEducationLevel 99 returns index 7, while the unset -1
    	// matches nothing and returns -1, which setSingleChoiceItems treats as no item checked.
    	int vResult = -1;
    	
    	for(int i = 0; i < EDUCATION_LEVEL_IDS.length; i++)
    	{
    		if ( mEducationLevel == EDUCATION_LEVEL_IDS[i] )
    			return i;
    	}
    	
    	return vResult;
    }
   
    /**
     * Index of the current gender in the choice list, or -1.
     */
    private int getGenderSelected()
    {
    	int vResult = -1;
    	
    	for(int i = 0; i < GENDER_IDS.length; i++)
    	{
    		if ( mGender == GENDER_IDS[i] )
    			return i;
    	}
    	
    	return vResult;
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
		TextView vTextView = (TextView) findViewById(R.id.header_title);
		vTextView.setText( R.string.personalize_title );
		
		LumosProfile profile = ProfileProvider.defaultProfileProvider(this).getActiveProfile();
		// Without a connected profile, the activity is asked to finish.
		if ( profile == null || ! profile.isProfileConnected() )
			this.finish();
		
		// Force profile data
		ProfileProvider.defaultProfileProvider(this).getProfileData();
		
		this.initData();
		
		Intent vIntent = getIntent();
		// A missing extra counts as sign-up mode, so the Next button is hidden only when the
		// caller passes false.
		if(! vIntent.getBooleanExtra(SIGN_UP_MODE, true))
		{
			_nextButton.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Loads the date, education level and gender from the active profile.
	 */
	private void initData()
	{
		LumosProfile vProfile = ProfileProvider.defaultProfileProvider(this).getActiveProfile();
		if ( vProfile != null )
		{
	        final Calendar c = Calendar.getInstance();
	        
			// If no birthday is stored, the picker opens on today's date.
			if ( vProfile.birthday != null )
				c.setTime(vProfile.birthday);
			else
				c.setTime(new Date());
			
	        mDay = c.get(Calendar.DAY_OF_MONTH);
	        mMonth = c.get(Calendar.MONTH);
	        mYear = c.get(Calendar.YEAR);
	        
	        if ( vProfile.educationLevel != null )
	        	mEducationLevel = Integer.parseInt(vProfile.educationLevel);
	        
	        if ( vProfile.gender != null )
	        	mGender = vProfile.gender;
		}
	}
		
		
	@Override
	protected void onStop(){
		// The dialog listeners wrote edits straight onto the active profile; this sends them when
		// the screen leaves view.
		ProfileProvider.defaultProfileProvider(this).updateUserProfile();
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
}
