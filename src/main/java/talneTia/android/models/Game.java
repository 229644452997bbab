/*
 * Plain data holder with public fields and no behaviour.
 */
package talneTia.android.models;

/** A game of the team's list: its id and its detail text. */
public class Game {
	public String Id;
	public String TeamName;
}
