// Stand-in for the G4P controls library, which no registry serves: written from the calls in Graph.java.
package g4p_controls;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PGraphics;

/** A line of text in a box, drawn on the scheme's background when opaque. */
public class GLabel extends GControl {
	private String text;
	private GAlign across = GAlign.CENTER;

	public GLabel(PApplet app, float x, float y, float width, float height) {
		this(app, x, y, width, height, "");
	}

	public GLabel(PApplet app, float x, float y, float width, float height, String text) {
		super(app, x, y, width, height);
		this.text = text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** Only MIDDLE is offered down the box, so the second alignment changes nothing. */
	public void setTextAlign(GAlign across, GAlign down) {
		this.across = across;
	}

	void paintFace(PGraphics g) {
		g.fill(scheme.text);
		g.textAlign(across == GAlign.LEFT ? PConstants.LEFT : PConstants.CENTER, PConstants.CENTER);
		g.text(text, 4, 0, width - 8, height);
	}
}
