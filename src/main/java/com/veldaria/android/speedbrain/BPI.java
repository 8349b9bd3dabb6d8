/*
 * Shows one category's games as an Android list screen. onStart reads the category number from the
 * launching intent, and getVeldariaGames fills the header sentence and picks that category's XML
 * resource. parseXMLResource turns that resource's elements into VeldariaGame objects in _games
 * and sets the screen title, and VeldariaGameAdapter binds each object to a bpi_row view. The two
 * header TextViews are looked up in onCreate, which the platform runs before onStart, so both
 * exist before the parser writes to them.
 */
package com.veldaria.android.speedbrain;

import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.seldavia.android.text.StringUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BPI extends MenuListActivity {	
	public static final String GAME_TYPE = "GAME_TYPE";	

	public static final int	SPEED_BPI_ID = 1;
	public static final int	MEMORY_BPI_ID = 2;
	public static final int	ATTENTION_BPI_ID = 3;
	public static final int	FLEXIBILITY_BPI_ID = 4;
	public static final int	PROBLEM_SOLVING_BPI_ID = 5;
	
	/**
	 * Indexed by category number minus one, so MEMORY_BPI_ID 2 reads entry 1, "memory"; the order
	 * must stay in step with the five ids above.
	 */
	public static final String [] BPI_TEXTS = {"speed", "memory", "attention", "flexibility", "problem solving"};  
				
	// ******************************************************************************************************************
	public class VeldariaGame {
		private	String	_name;
		private	String	_description;
		/**
		 * Stays 0 when the XML entry has no icon attribute, or when getIdentifier finds no
		 * drawable of that name, since getIdentifier returns 0 then.
		 */
		private	int	_resDrawableId;
		public String getName() {
			return _name;
		}
		public void setName(String name_) {
			_name = name_;
		}
		public String getDescription() {
			return _description;
		}
		public void setDescription(String description_) {
			_description = description_;
		}
		public int getResDrawableId() {
			return _resDrawableId;
		}
		public void setResDrawableId(int resDrawableId_) {
			_resDrawableId = resDrawableId_;
		}		
	}
	
	// ******************************************************************************************************************
    class VeldariaGameAdapter extends ArrayAdapter<VeldariaGame> {

        /**
         * The same list handed to the superclass, so getView reads from the rows the ArrayAdapter
         * counts.
         */
        private ArrayList<VeldariaGame> _items;
 
        public VeldariaGameAdapter(Context context, int textViewResourceId, ArrayList<VeldariaGame> items) {
                super(context, textViewResourceId, items);
                this._items = items;
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // Reuses a recycled row when the list offers one and inflates bpi_row, without a
                // parent, only when it does not.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.bpi_row, null);
                }

                VeldariaGame o = _items.get(position);
                if (o != null) {
                        // Each lookup is null-checked, so a row layout lacking one of the three
                        // ids still shows the other fields.
                        ImageView gameIcon = (ImageView) v.findViewById(R.id.game_icon);
                		if (gameIcon != null) {
                			gameIcon.setImageResource(o.getResDrawableId());
                		}
                		
                        TextView gameName = (TextView) v.findViewById(R.id.game_name);
                		if (gameName != null) {
                        	gameName.setText(o.getName());
                		}
                		
                		TextView gameDescription = (TextView) v.findViewById(R.id.game_description);
                		if (gameDescription != null) {
                			gameDescription.setText(o.getDescription());
                		}
                }
                return v;
        }
    }

    // ******************************************************************************************************************
	private ArrayList<VeldariaGame> _games;
	private VeldariaGameAdapter _gameAdapter;
	/**
	 * Set from the intent extra in onStart; getVeldariaGames uses it both as the BPI_TEXTS index,
	 * minus one, and as the switch key that picks the XML resource.
	 */
	private int _gameType = -1;
	private TextView _BPI_title = null;
	private TextView _BPI_text = null;
    
    // ******************************************************************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);        
                
       	setContentView(R.layout.bpi);
       	
      	_BPI_title = (TextView)findViewById(R.id.header_title);
      	_BPI_text = (TextView)findViewById(R.id.bpi_text);
    }
    
    // ******************************************************************************************************************
    private void getVeldariaGames() {
   
        // A fresh list on every call, so repeated onStart runs don't pile up entries from earlier
        // parses.
        _games = new ArrayList<VeldariaGame>();

        String bpi_text = getString(R.string.bpi_text);        
        // Inserts the category word into the bpi_text string, e.g. type 1 inserts "speed".
        _BPI_text.setText(StringUtil.stringWithFormat(bpi_text, new String [] {BPI_TEXTS[_gameType-1]}));
        
        switch (_gameType) {
        case SPEED_BPI_ID:
        	parseXMLResource(R.xml.speed_bpi_games);
        	break;
        case MEMORY_BPI_ID:
        	parseXMLResource(R.xml.memory_bpi_games);
        	break;
        case ATTENTION_BPI_ID:
        	parseXMLResource(R.xml.attention_bpi_games);
        	break;
        case FLEXIBILITY_BPI_ID:
        	parseXMLResource(R.xml.flexibility_bpi_games);
        	break;
        case PROBLEM_SOLVING_BPI_ID:
        	parseXMLResource(R.xml.problem_solving_bpi_games);
        	break;        
        }     
    }

    // ******************************************************************************************************************
    private void parseXMLResource(int xml_) {
    	XmlResourceParser xpp = getResources().getXml(xml_);
       	try {
	       	VeldariaGame game = null;
	       	// Steps off the initial START_DOCUMENT event before the loop reads the current event
	       	// type.
	       	xpp.next();
			int eventType = xpp.getEventType();
	       	while (eventType != XmlResourceParser.END_DOCUMENT) {
		       	// getName gives null for text events, hence the null checks before each comparison
		       	// below.
		       	String name = xpp.getName();
				switch (eventType){
				case XmlPullParser.START_DOCUMENT:
				
					break;
				case XmlPullParser.START_TAG:
					// The root games element supplies the screen title through its title
					// attribute.
					if (name != null && name.equals("games")) {
						String	scoreBoardTitle = xpp.getAttributeValue(null, "title");
						_BPI_title.setText(scoreBoardTitle);
					}

					// Each game element starts a new object, which is added to _games only at its
					// end tag, after its text has been read.
					if (name != null && name.equals("game")) {
						game = new VeldariaGame();
						game.setName(xpp.getAttributeValue(null, "name"));
						// Try to load the icon, get its resource identifier
						String resDrawableId = xpp.getAttributeValue(null, "icon");
						if (resDrawableId != null) {
							// Turns the icon attribute, a drawable name, into that drawable's
							// resource id in this package.
							game.setResDrawableId(getResources().getIdentifier(resDrawableId, "drawable", getPackageName()));
						}						
					}
				
					break;
				case XmlPullParser.END_TAG:
					if (name != null && name.equals("game")) {
						// Adds the object built at the matching start tag, so games appear in the
						// list in document order.
						this._games.add(game);
					}
				
					break;
				case XmlPullParser.TEXT:
					// Text goes to the game object most recently started; a later text event
					// replaces an earlier description.
					game.setDescription(xpp.getText());
					break;
				}
		    	eventType = xpp.next();
	       	}
       	} catch (XmlPullParserException e) {
       	} catch (IOException e) {
       	}

       	// Reached after a normal end and after a caught parse or read error alike, so the parser
       	// is closed either way; games read before an error stay in _games.
       	xpp.close();
    }

    // ******************************************************************************************************************
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
    // ******************************************************************************************************************
	@Override
	protected void onRestart(){
		// onRestart is followed by onStart, which rebuilds the game list and the adapter.
		super.onRestart();
	}
	
    // ******************************************************************************************************************
	@Override
	protected void onStart(){
		super.onStart();

		// Current game type to get BP from Veldaria
		Intent intent = getIntent();
		// 0 when the extra is missing, which is outside the 1 to 5 range getVeldariaGames indexes
		// with.
		_gameType = intent.getIntExtra(GAME_TYPE, 0); 
		
		// Get games (BPI) from XML resource
		getVeldariaGames();
        		
        // Create the adapter to show in the list
    	this._gameAdapter = new VeldariaGameAdapter(this, R.layout.bpi_row, this._games);
    	// Replaces any adapter from an earlier onStart with one over the newly built _games.
    	setListAdapter(this._gameAdapter);
	}	
	
    // ******************************************************************************************************************
	@Override
	protected void onStop() {
		super.onStop();
	}
	
    // ******************************************************************************************************************
	@Override
	protected void onResume(){
		super.onResume();
	}

    // ******************************************************************************************************************
	@Override
	protected void onPause() {
		super.onPause();
	}

}
