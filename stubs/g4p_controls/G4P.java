// Stand-in for the G4P controls library, which no registry serves: written from the calls in Graph.java.
package g4p_controls;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import processing.core.PApplet;

/** The library's dialogs, and the number format a slider is given. */
public class G4P {
	public static final int INTEGER = 0;

	private G4P() {
	}

	/**
	 * A modal file dialog offering the comma-separated extensions (and all files). Returns the
	 * chosen file's absolute path, or null when it is cancelled.
	 */
	public static String selectInput(final String prompt, final String extensions, final String description) {
		final File[] chosen = new File[1];
		Runnable ask = new Runnable() {
			public void run() {
				JFileChooser chooser = new JFileChooser();
				chooser.setDialogTitle(prompt);
				chooser.setFileFilter(new FileNameExtensionFilter(description, extensions.split(",")));
				if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
					chosen[0] = chooser.getSelectedFile();
				}
			}
		};
		try {
			if (SwingUtilities.isEventDispatchThread()) {
				ask.run();
			} else {
				SwingUtilities.invokeAndWait(ask);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return chosen[0] == null ? null : chosen[0].getAbsolutePath();
	}

	/** A modal message box; the type is JOptionPane's (0 error to 3 question, -1 plain). */
	public static void showMessage(PApplet app, String message, String title, int type) {
		JOptionPane.showMessageDialog(app, message, title, type);
	}
}
