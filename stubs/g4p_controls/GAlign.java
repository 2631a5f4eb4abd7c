// Stand-in for the G4P controls library, which no registry serves: written from the calls in Graph.java.
package g4p_controls;

/** Where a label puts its text: LEFT or CENTER across, MIDDLE down. */
public enum GAlign {
	LEFT, CENTER, MIDDLE
}
