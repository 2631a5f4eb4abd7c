// Stand-in for the G4P controls library, which no registry serves: written from the calls in Graph.java.
package g4p_controls;

import processing.core.PApplet;

/** The sketch of a sub-window; the sketch opens none, so it is a plain PApplet. */
public class GWinApplet extends PApplet {
	GWinApplet() {
	}
}
