/*
 * One type serves both uses; any field a use leaves unset keeps its Java default of null or zero.
 */
package talneTia.android.models;

/** A hockey player of a line-up, or a user of a standings table. */
public class Player {
	public String Id;
	public String PlayerName;
	public int Position;
	public int ranking;
	public double score;
	public double Average;
}
