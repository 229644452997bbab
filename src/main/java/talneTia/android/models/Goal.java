/*
 * Plain holder whose public fields callers set and read directly.
 */
package talneTia.android.models;

/** A goal of a game, in order: its scorer and assists. */
public class Goal {
	public int Position;
	public String GoalScorer;
	public String[] Assists;
}
