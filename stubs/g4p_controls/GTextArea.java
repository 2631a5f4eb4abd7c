// Stand-in for the G4P controls library, which no registry serves: written from the calls in Graph.java.
package g4p_controls;

/** A text control; the sketch only reads its text. */
public class GTextArea {
	String text = "";

	GTextArea() {
	}

	public String getText() {
		return text;
	}
}
