// Stand-in for the G4P controls library, which no registry serves: written from the calls in Graph.java.
package g4p_controls;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import processing.core.PApplet;
import processing.event.MouseEvent;

/**
 * Keeps the controls of one sketch. Registered with the sketch once, it lets them report before
 * each frame, paints the visible ones after it, and hands them the mouse.
 */
public class GControls {
	private static final Map<PApplet, GControls> SKETCHES = new WeakHashMap<PApplet, GControls>();
	private final PApplet app;
	private final List<GControl> list = new ArrayList<GControl>();
	private GControl pressed;

	private GControls(PApplet app) {
		this.app = app;
	}

	static synchronized GControls of(PApplet app) {
		GControls controls = SKETCHES.get(app);
		if (controls == null) {
			controls = new GControls(app);
			SKETCHES.put(app, controls);
			app.registerMethod("pre", controls);
			app.registerMethod("draw", controls);
			app.registerMethod("mouseEvent", controls);
		}
		return controls;
	}

	void add(GControl control) {
		list.add(control);
	}

	public void pre() {
		for (GControl control : list) {
			control.report();
		}
	}

	public void draw() {
		for (GControl control : list) {
			if (control.visible) {
				control.paint(app.g);
			}
		}
	}

	/** A press goes to the top visible control under it, which then follows the drag and release. */
	public void mouseEvent(MouseEvent event) {
		if (event.getAction() == MouseEvent.PRESS) {
			pressed = null;
			for (int i = list.size() - 1; i >= 0 && pressed == null; i--) {
				GControl control = list.get(i);
				if (control.visible && control.contains(control.local(event.getX(), event.getY()))) {
					pressed = control;
				}
			}
		}
		if (pressed == null) {
			return;
		}
		float[] p = pressed.local(event.getX(), event.getY());
		if (event.getAction() == MouseEvent.PRESS) {
			pressed.press(p);
		} else if (event.getAction() == MouseEvent.DRAG) {
			pressed.drag(p);
		} else if (event.getAction() == MouseEvent.RELEASE) {
			pressed.release(pressed.contains(p));
			pressed = null;
		}
	}

	/** Calls the sketch's handler, such as handleButtonEvents(GButton, GEvent), by its name. */
	void tell(String handler, Class<?> type, GControl control, GEvent event) {
		try {
			app.getClass().getMethod(handler, type, GEvent.class).invoke(app, control, event);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
