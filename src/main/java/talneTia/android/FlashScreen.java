/*
 * Splash screen: a background thread sleeps for two seconds and then posts a message to a Handler.
 * The Handler's handleMessage opens LoginScreen and finishes this activity, so Back does not
 * return here.
 */
package talneTia.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class FlashScreen extends Activity {
	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash_screen);
		// This thread waits for 2 seconds and then opens the login screen
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (Exception e) {
				}
				// The message content is ignored; only its arrival matters.
				Message msg = handler.obtainMessage();
				handler.sendMessage(msg);
			}
		}.start();
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Intent intent = new Intent(FlashScreen.this,
						LoginScreen.class);
				startActivity(intent);
				finish();
			}
		};
	}
}
