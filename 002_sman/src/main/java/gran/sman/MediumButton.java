/*
 * A JButton that reports a fixed 150 by 28 pixel size as both preferred and maximum, so layouts
 * keep it that size.
 */
package gran.sman;

import java.awt.Dimension;

import javax.swing.JButton;

class MediumButton
    extends JButton {

  public Dimension getPreferredSize() {
    return new Dimension(150, 28);
  }

  public Dimension getMaximumSize() {
    return new Dimension(150, 28);
  }

  MediumButton (String text) {
    super.setText(text);
  }
}
