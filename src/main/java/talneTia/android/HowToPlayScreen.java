/*
 * Static help screen: shows the how-to-play layout, and its Back button just finishes the
 * activity.
 */
package talneTia.android;

import android.os.Bundle;
import android.view.View;

public class HowToPlayScreen extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.how_to_play_screen);
	}
	
	@Override
	public void btn_Back_onClick(View v) {
		finish();
	}
}
