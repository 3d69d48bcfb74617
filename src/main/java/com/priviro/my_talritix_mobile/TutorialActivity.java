package com.priviro.my_talritix_mobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * How to use the app, step by step, with a way back.
 */
public class TutorialActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);
		findViewById(R.id.tutorial_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
