// Stand-in for the G4P controls library, which no registry serves: written from the calls in Graph.java.
package g4p_controls;

/** What a control turns about: its top-left CORNER or its CENTER. */
public enum GControlMode {
	CORNER, CENTER
}
