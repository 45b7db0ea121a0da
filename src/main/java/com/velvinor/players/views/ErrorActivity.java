/*
 * Inflates activity_error and registers the activity itself as the click listener of buttonclose,
 * so a tap on that button ends the screen.
 */
package com.velvinor.players.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velvinor.ctslib.R;

/**
 * Shown after an uncaught exception (MainActivity's handler): the error message and a button that
 * closes this screen.
 */
public class ErrorActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error);
		Button closeButton = (Button) findViewById(R.id.buttonclose);
		closeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only this activity ends; it keeps no state to save.
		finish();
	}
}
