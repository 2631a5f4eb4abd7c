// Stand-in for the G4P controls library, which no registry serves: written from the calls in Graph.java.
package g4p_controls;

import processing.core.PApplet;
import processing.core.PGraphics;

/**
 * What every control shares: its place and turn on the sketch, its colours and whether it shows.
 * It paints and takes the mouse in its own frame, where (0, 0) is its top-left corner.
 */
abstract class GControl {
	final GControls controls;
	float x, y, width, height, angle;
	boolean centred, visible = true, opaque;
	GCScheme scheme = GCScheme.BLUE_SCHEME;

	GControl(PApplet app, float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		controls = GControls.of(app);
		controls.add(this);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setOpaque(boolean opaque) {
		this.opaque = opaque;
	}

	public void setLocalColorScheme(GCScheme scheme) {
		this.scheme = scheme;
	}

	/** Turned clockwise by angle, as rotate() turns, about the corner or the centre. */
	void paint(PGraphics g) {
		float px = centred ? width / 2 : 0, py = centred ? height / 2 : 0;
		g.pushMatrix();
		g.pushStyle();
		g.translate(x + px, y + py);
		g.rotate(angle);
		g.translate(-px, -py);
		if (opaque) {
			g.noStroke();
			g.fill(scheme.back);
			g.rect(0, 0, width, height);
		}
		g.textSize(12);
		paintFace(g);
		g.popStyle();
		g.popMatrix();
	}

	abstract void paintFace(PGraphics g);

	/** The sketch's point (mx, my) in this control's frame: the turn of paint() undone. */
	float[] local(float mx, float my) {
		float px = centred ? width / 2 : 0, py = centred ? height / 2 : 0;
		float dx = mx - x - px, dy = my - y - py;
		float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
		return new float[] { dx * cos + dy * sin + px, dy * cos - dx * sin + py };
	}

	boolean contains(float[] p) {
		return p[0] >= 0 && p[0] <= width && p[1] >= 0 && p[1] <= height;
	}

	void press(float[] p) {
	}

	void drag(float[] p) {
	}

	void release(boolean inside) {
	}

	/** Runs before each frame; a control with news for the sketch tells it here. */
	void report() {
	}
}
