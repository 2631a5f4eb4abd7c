// Stand-in for the G4P controls library, which no registry serves: written from the calls in Graph.java.
package g4p_controls;

/** A check box: the sketch only declares one, so it is the type alone. */
public class GCheckbox {
	GCheckbox() {
	}
}
