/*
 * Shows a fixed HTML about page in a WebView, with the version read from string resources, and
 * closes when its OK button is pressed. It never calls setResult, so a caller waiting on it gets
 * the default canceled result.
 */
package com.telsazo.timer.yoga;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class about extends Activity
{
	/* references to UI */
	WebView aboutText;
	
	/* Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.about);
		
		aboutText = (WebView) findViewById(R.id.about_text);
		
		// The page is built as one HTML string, and only the version comes from resources, so any
		// other text change means editing this literal.
		String aboutStr = "<I>Yoga Timer</I> by Jane Doe" + "<HR/>" +
			"Version " + (getString(R.string.version)) + " <BR/>" +
			"<P>Patterns multiply the starting value to set separate durations for the four parts of the breath: <UL>" +
			"<LI>Inhalation (Pooraka)" +
			"<LI>Retention (Abhyantar Kumbhaka)" +
			"<LI>Exhalation (Rechaka)" +
			"<LI>Suspension (Bahya Kumbhaka)" +
			"</UL>" +
			"<P>Check for new versions here <A href=http://yogatimer.example/>YOGATIMER.EXAMPLE</A>";

		// The markup is passed inline as the page body with its MIME type and encoding, rather
		// than loaded from a URL.
		aboutText.loadData(aboutStr, "text/html", "utf-8");
		
		Button okButton = (Button) findViewById(R.id.okButton);
		
		okButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
}
