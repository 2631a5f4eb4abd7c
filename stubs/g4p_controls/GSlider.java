// Stand-in for the G4P controls library, which no registry serves: written from the calls in Graph.java.
package g4p_controls;

import processing.core.PApplet;
import processing.core.PGraphics;

/**
 * A slider: a track with a thumb, the start limit at its left end in its own frame. Pressing or
 * dragging on it sets the value from the mouse.
 */
public class GSlider extends GValueControl {
	private final float trackWidth;

	public GSlider(PApplet app, float x, float y, float width, float height, float trackWidth) {
		super(app, x, y, width, height);
		this.trackWidth = trackWidth;
	}

	/** The thumb's centre runs from one thumb radius inside each end. */
	void press(float[] p) {
		float r = height / 2;
		setValue(start + (end - start) * (p[0] - r) / (width - 2 * r));
	}

	void drag(float[] p) {
		press(p);
	}

	void paintFace(PGraphics g) {
		float r = height / 2;
		g.noStroke();
		g.fill(scheme.back);
		g.rect(0, r - trackWidth / 2, width, trackWidth, trackWidth / 2);
		g.fill(scheme.fore);
		g.ellipse(r + fraction() * (width - 2 * r), r, height - 2, height - 2);
	}
}
