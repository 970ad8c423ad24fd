/*
 * Shows a search popup where the user types a keyword and picks a category from a spinner, then
 * starts SearchItemActivity with the keyword and a numeric type. The spinner's selection listener
 * keeps searchTypeID in step with the chosen row, and onClick reads it when the search button is
 * pressed. Touching the outer container or pressing back hands the activity to ManageActivity.pop.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.adapter.ShopTypeAdapter;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.util.ListStringUtil;

public class SearchActivity extends Activity implements OnClickListener, OnItemSelectedListener {

	private Button buttonSearch;
	private RelativeLayout search;
	private Spinner searchType;
	private EditText searchText;
	private ShopTypeAdapter searchAdapter;
	/**
	 * Type sent to SearchItemActivity: 1 for the spinner's first row and 2 for any other row. It
	 * starts at 1 to match setSelection(0).
	 */
	private int searchTypeID = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageActivity.push(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_ps_popup_layout);
		init();
	}
	
	private void init() {
		search = (RelativeLayout)findViewById(R.id.search);
		searchType = (Spinner)findViewById(R.id.searchType);
		searchText = (EditText)findViewById(R.id.searchText);
		buttonSearch = (Button)findViewById(R.id.buttonSearch);
		
		searchAdapter = new ShopTypeAdapter(this, ListStringUtil.searchType());
		searchType.setAdapter(searchAdapter);
		searchType.setSelection(0);

		buttonSearch.setOnClickListener(this);
		searchType.setOnItemSelectedListener(this);
		
		// Every touch on the container is consumed because the listener returns true. Only the
		// finger lifting calls pop, so a tap calls it once, on release.
		search.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					ManageActivity.pop(SearchActivity.this.getClass());
				}
				return true;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			ManageActivity.pop(getClass());
		}
		// Returns false, so the key event is reported as not consumed.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.buttonSearch:
			Intent intent = new Intent(this, SearchItemActivity.class);
			// The keyword is sent as typed and may be empty; SearchItemActivity URI-encodes it
			// when it builds the request.
			intent.putExtra("searchKeyWord", searchText.getText().toString());
			intent.putExtra("searchType", searchTypeID);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if(0 == position) {
			searchTypeID = 1;
		} else {
			searchTypeID = 2;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
