/*
 * Displays the check_verson layout and closes when its know view is tapped.
 */
package com.zendania.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendania.securecall.R;

public class CheckVersonActivity extends LxBaseActivity{
	private TextView know;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_verson);
		know = (TextView)findViewById(R.id.know);
		// Nothing is returned to the caller; finish simply ends the screen.
		know.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

}
