/*
 * A menu screen: the button label shows the session's team name, and the public handlers take a
 * View so they can serve as click handlers. Each handler opens one results or standings activity
 * with a plain intent that carries no extras.
 */
package talneTia.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class StandingResultScreen extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.standing_result_screen);
		Button btn_OwnTeamResult = (Button) findViewById(R.id.btn_OwnTeamResult);
		// A null team name shows as the text "null" instead of throwing.
		btn_OwnTeamResult.setText(UserSession.getInstance().getTeamName()
				+ " Results");
	}

	/**
	 * Each handler only starts its activity and does not finish this one, so this menu remains
	 * underneath it.
	 */
	public void goToResults(View view) {
		startActivity(new Intent(this, OfficialScoreScreen.class));
	}

	public void goToLineUp(View view) {
		startActivity(new Intent(this, LineUpScreen.class));
	}

	public void goToGameStanding(View view) {
		startActivity(new Intent(this, SingleGameStandingScreen.class));
	}

	public void goToMonthlyGameStanding(View view) {
		startActivity(new Intent(this, MonthlyGameScreen.class));
	}

	public void goToSeasonGameStanding(View view) {
		startActivity(new Intent(this, SeasonGameScreen.class));
	}
}
