// Stand-in for the G4P controls library, which no registry serves: written from the calls in Graph.java.
package g4p_controls;

import processing.core.PApplet;

/**
 * A control holding a value between two limits. Each change, by the mouse or by setValue, is
 * told to the sketch's handleSliderEvents(GValueControl, GEvent) once, before the next frame.
 */
public abstract class GValueControl extends GControl {
	float start, end = 1, value;
	private boolean changed;

	GValueControl(PApplet app, float x, float y, float width, float height) {
		super(app, x, y, width, height);
	}

	public void setLimits(float start, float end) {
		this.start = start;
		this.end = end;
		setValue(value);
	}

	/** Clamped into the limits. */
	public void setValue(float value) {
		value = Math.max(Math.min(start, end), Math.min(Math.max(start, end), value));
		if (value != this.value) {
			this.value = value;
			changed = true;
		}
	}

	public int getValueI() {
		return Math.round(value);
	}

	/** No value text is drawn, so the format changes nothing. */
	public void setNumberFormat(int type, int precision) {
	}

	/** Moves the top-left corner, which a CORNER turn keeps in place. */
	public void moveTo(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setRotation(float angle, GControlMode mode) {
		this.angle = angle;
		centred = mode == GControlMode.CENTER;
	}

	/** How far along the control the value stands, from 0 at start to 1 at end. */
	float fraction() {
		return end == start ? 0 : (value - start) / (end - start);
	}

	void report() {
		if (changed) {
			changed = false;
			controls.tell("handleSliderEvents", GValueControl.class, this, GEvent.VALUE_CHANGING);
		}
	}
}
