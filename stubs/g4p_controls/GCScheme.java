// Stand-in for the G4P controls library, which no registry serves: written from the calls in Graph.java.
package g4p_controls;

/** The colours a control draws with: its background, its track or frame, and its text. */
public enum GCScheme {
	BLUE_SCHEME(0xffd6e4f7, 0xff3a64b0, 0xff10204a), GREEN_SCHEME(0xffcdf0cd, 0xff2e8b3c, 0xff0a3210);

	final int back, fore, text;

	GCScheme(int back, int fore, int text) {
		this.back = back;
		this.fore = fore;
		this.text = text;
	}
}
