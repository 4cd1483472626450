/*
 * Builds a dialog with a message label above a progress bar that paints its own text. Callers
 * change the text with setJMessageText and drive the bar through getProgressBar, setting its range
 * and value themselves.
 */
package gran.sman;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Progress window of a database creation or update: a message over a bar that counts the
 * statements run.
 */
public class ProcessFeedback extends JDialog {
    private JLabel message = new JLabel();
    private JProgressBar progressBar = new JProgressBar();

    public ProcessFeedback(String title, int width, int height) {
        setTitle(title);
        // The width and height given size the bar, not the dialog.
        progressBar.setPreferredSize(new Dimension(width, height));
        progressBar.setStringPainted(true);
        // The 5-pixel layout gaps and the 5-pixel empty border keep the message, the bar and the
        // dialog edge apart.
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.add(message, BorderLayout.NORTH);
        panel.add(progressBar, BorderLayout.CENTER);
        setContentPane(panel);
    }

    public void setJMessageText(String text) {
        message.setText(text);
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }
}
