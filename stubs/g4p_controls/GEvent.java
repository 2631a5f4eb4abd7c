// Stand-in for the G4P controls library, which no registry serves: written from the calls in Graph.java.
package g4p_controls;

/** What the sketch's handlers are told: a button was clicked, or a slider's value changed. */
public enum GEvent {
	CLICKED, VALUE_CHANGING
}
