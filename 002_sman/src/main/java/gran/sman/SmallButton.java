/*
 * A button fixed at 55 by 22 pixels for both preferred and maximum size, so layouts keep it small.
 */
package gran.sman;

import java.awt.Dimension;

import javax.swing.JButton;

class SmallButton extends JButton {
	public Dimension getPreferredSize() {
		return new Dimension(55, 22);
	}

	public Dimension getMaximumSize() {
		return new Dimension(55, 22);
	}

	SmallButton(String text) {
		super.setText(text);
	}
}
