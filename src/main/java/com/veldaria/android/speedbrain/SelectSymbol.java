/*
 * Lists the symbol series a player can start a game with. setSeries builds one Serie per entry of
 * the parallel arrays SERIES_NAME and serie_resDrawableId and decides whether each is locked;
 * onStart then builds a fresh adapter over that list each time the screen shows. A click launches
 * the activity the chosen Serie points at and passes its 1-based series number. The series at
 * index 2 is locked unless the active profile records a website login, and a locked series routes
 * to UnlockSymbol instead of Game.
 */
package com.veldaria.android.speedbrain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldaria.android.profile.LumosProfile;
import com.veldaria.android.profile.ProfileProvider;
import com.veldaria.android.speedbrain.game.GameEngine;

import java.util.ArrayList;
import java.util.Date;

public class SelectSymbol extends MenuListActivity {
	/**
	 * Parallel to serie_resDrawableId: index i of both arrays describes the same series, so both
	 * must keep the same length and order.
	 */
	public static final String[] SERIES_NAME = new String[] { "Concentric", "Shapes", "Stars" };
	public static final int[] serie_resDrawableId = new int[] { R.drawable.small_circle, R.drawable.small_triangle, R.drawable.small_geometric };

	private SerieAdapter _serieAdapter;
	/**
	 * Built once in onCreate. A row's position in the ListView equals its index in this list and
	 * in the two arrays.
	 */
	private ArrayList<Serie> _series;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_symbol);
		setSeries();
	}

	private void setSeries() {
		_series = new ArrayList<Serie>();

		Serie se;
		for (int i = 0; i < SERIES_NAME.length; i++) {
			se = new Serie();
			se.setResDrawableId(SelectSymbol.serie_resDrawableId[i]);
			se.setName(SelectSymbol.SERIES_NAME[i]);

			switch (i) {
			// Add lock management code for each serie here
			case 2:
				// Locked until the user has logged in on the website
				Date lastWebsiteLogin = null;
				LumosProfile profile = ProfileProvider.defaultProfileProvider(this).getActiveProfile();
				if (profile != null) {
					lastWebsiteLogin = profile.lastWebsiteLogin;
				}
				// A profile without lastWebsiteLogin, or no active profile at all, leaves the
				// series locked.
				se.setIsLocked(lastWebsiteLogin == null);
				break;
			default:
				se.setIsLocked(false);
			}

			_series.add(se);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		TextView tv = (TextView) this.findViewById(R.id.header_title);
		tv.setText(R.string.select_symbol);
		// The connection is checked on every start, so coming back here after signing out closes
		// the screen.
		LumosProfile profile = ProfileProvider.defaultProfileProvider(this).getActiveProfile();
		if (profile == null || !profile.isProfileConnected()) {
			this.finish();
		}
		// A new adapter redraws the rows on each start, but the lock states are the ones computed
		// in onCreate.
		_serieAdapter = new SerieAdapter(this, R.layout.select_symbol_row, _series);
		this.setListAdapter(_serieAdapter);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		SerieAdapter sa = (SerieAdapter) l.getAdapter();
		Serie serie = sa.getItem(position);

		Intent i = new Intent(this, serie.getActivity());
		// List positions are 0-based while SELECTED_SERIE is 1-based, so clicking the third row
		// sends 3.
		i.putExtra(GameEngine.SELECTED_SERIE, position + 1);
		this.startActivity(i);
	}

	// Serie DTO
	public class Serie {

		private int _resDrawableId;
		private String _name;
		private boolean _isLocked;
		private Class<?> _activity;

		public int getResDrawableId() {
			return this._resDrawableId;
		}

		public void setResDrawableId(int resDrawableId) {
			this._resDrawableId = resDrawableId;
		}

		public String getName() {
			return this._name;
		}

		public void setName(String name) {
			this._name = name;
		}

		public boolean isLocked() {
			return this._isLocked;
		}

		/**
		 * This setter also picks the activity a click opens. setName must run first, because the
		 * locked branch compares _name. An unlocked series gets Game. A locked series is routed to
		 * UnlockSymbol only when it is SERIES_NAME[2]; any other locked series keeps its previous
		 * _activity.
		 */
		public void setIsLocked(boolean isLocked) {
			this._isLocked = isLocked;
			if (isLocked) {
				if (this._name.equals(SERIES_NAME[2])) {
					this._activity = UnlockSymbol.class;
				}
			} else {
				this._activity = Game.class;
			}
		}

		public Class<?> getActivity() {
			return this._activity;
		}

	}

	// Adapter
	class SerieAdapter extends ArrayAdapter<Serie> {

		private ArrayList<Serie> _items;

		public SerieAdapter(Context context, int textViewResourceId, ArrayList<Serie> items) {
			super(context, textViewResourceId, items);
			this._items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				// A row is inflated only when no recycled view is offered; a recycled row already
				// has the minimum height and only gets new contents.
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.select_symbol_row, null);
				v.setMinimumHeight(100);
			}
			Serie serie = _items.get(position);
			// Each child view is null-checked, so a row layout lacking the icon, label or lock
			// image still fills in the others.
			if (serie != null) {
				ImageView iv = (ImageView) v.findViewById(R.id.icon);
				if (iv != null) {
					iv.setImageResource(serie.getResDrawableId());
				}

				TextView tt = (TextView) v.findViewById(R.id.label);
				if (tt != null) {
					tt.setText(serie.getName());
				}

				iv = (ImageView) v.findViewById(R.id.lock);
				if (iv != null) {
					if (serie.isLocked()) {
						iv.setImageResource(R.drawable.unlock_badge);
					} else {
						iv.setImageResource(R.drawable.free_logo);
					}
				}

			}
			return v;
		}
	}

}
