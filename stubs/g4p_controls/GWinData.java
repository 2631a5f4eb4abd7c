// Stand-in for the G4P controls library, which no registry serves: written from the calls in Graph.java.
package g4p_controls;

/** The data a sketch keeps for a sub-window; the sketch extends it. */
public class GWinData {
	public GWinData() {
	}
}
