// Stand-in for the G4P controls library, which no registry serves: written from the calls in Graph.java.
package g4p_controls;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PGraphics;

/** A button: a press and a release on it call the sketch's handleButtonEvents(GButton, GEvent). */
public class GButton extends GControl {
	private final String text;
	private boolean down;

	public GButton(PApplet app, float x, float y, float width, float height, String text) {
		super(app, x, y, width, height);
		this.text = text;
	}

	void press(float[] p) {
		down = true;
	}

	void release(boolean inside) {
		down = false;
		if (inside) {
			controls.tell("handleButtonEvents", GButton.class, this, GEvent.CLICKED);
		}
	}

	void paintFace(PGraphics g) {
		g.stroke(scheme.fore);
		g.fill(down ? scheme.fore : scheme.back);
		g.rect(0, 0, width - 1, height - 1, 4);
		g.fill(down ? scheme.back : scheme.text);
		g.textAlign(PConstants.CENTER, PConstants.CENTER);
		g.text(text, width / 2, height / 2);
	}
}
