/*
 * Plain data holder with public fields and no behaviour.
 */
package talneTia.android.models;

/** An upcoming or listed game: its id and its detail text. */
public class Match {
	public String Id;
	public String MatchDetail;
}
