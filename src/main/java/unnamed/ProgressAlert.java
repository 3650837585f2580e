package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

/**
 * Progress screen of import, export, backup and restore; pushed and popped like any screen, so it
 * has no commands.
 */
public final class ProgressAlert extends Form {
	/**
	 * Non-interactive, with scale 1 and value 0 until setTotal is called.
	 */
	private final Gauge gauge = new Gauge(null, false, 1, 0);

	public ProgressAlert(String title) {
		super(title);
		append(gauge);
	}

	/**
	 * A Gauge needs a positive maximum, so an empty run shows a bar of one step.
	 */
	public final void setTotal(int total) {
		gauge.setMaxValue(total > 0 ? total : 1);
	}

	public final void setProgress(int value) {
		// The value is read against the scale set by setTotal, where a total of 0 gives a scale of
		// 1.
		gauge.setValue(value);
	}
}
