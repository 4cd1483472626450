/*
 * A JButton that reports a fixed 170 by 28 pixel size as both preferred and maximum, so layouts
 * keep it that size.
 */
package gran.sman;

import java.awt.Dimension;

import javax.swing.JButton;

class LargeButton
    extends JButton {

  public Dimension getPreferredSize() {
    return new Dimension(170, 28);
  }

  public Dimension getMaximumSize() {
    return new Dimension(170, 28);
  }

  LargeButton (String text) {
    super.setText(text);
  }
}
