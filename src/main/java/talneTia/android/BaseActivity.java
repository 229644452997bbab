/*
 * Base screen for the other activities. onCreate loads the two fonts only while the static
 * UserSession fields are still null, shares them through font and fontBold, and creates a
 * non-cancelable progress dialog that onPause dismisses.
 */
package talneTia.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

public class BaseActivity extends Activity {

	protected String inform;
	protected ProgressDialog progressDialog;
	Typeface font, fontBold;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (UserSession.Typeface == null)
			UserSession.Typeface = Typeface.createFromAsset(getAssets(),
					"segoeui.ttf");
		if (UserSession.TypefaceBold == null)
			UserSession.TypefaceBold = Typeface.createFromAsset(getAssets(),
					"segoeuib.ttf");
		this.font = UserSession.Typeface;
		this.fontBold = UserSession.TypefaceBold;

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Dismissing on pause keeps a dialog shown by a worker thread from staying up over the
		// next screen.
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	public void btn_Back_onClick(View v) {
		finish();
	}
}
