package gran.sman;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Starts the chosen browser on the application URL and remembers it as the default browser.
 */
final class OpenBrowserListener implements ActionListener {
	public final void actionPerformed(ActionEvent actionevent) {
		String browser = listener.browserField.getText();
		if (browser.equals("")) {
			return;
		}
		try {
			// The argument array passes the browser path as it stands, with no shell splitting.
			// The dialog closes, and the path is kept as the default browser, only if the launch
			// succeeds; a failed launch is shown.
			Runtime.getRuntime().exec(
					new String[] {
							browser,
							listener.serverManager.srv.getSiteUrl()
									+ SMNaming.applicationLabel });
			listener.serverManager.defaultBrowser = browser;
			listener.chooseBrowserDialog.setVisible(false);
			listener.chooseBrowserDialog.dispose();
		} catch (Exception ex) {
			if (ServerManager.isDebug()) {
				ex.printStackTrace();
			}
			ServerManager.log.debug(ex + "");
			JOptionPane.showMessageDialog(listener.chooseBrowserDialog, ex.toString(),
					SMNaming.toolsName, JOptionPane.ERROR_MESSAGE);
		}
	}

	OpenBrowserListener(ServerManager.OpenWindowListener openwindowlistener) {
		listener = openwindowlistener;
	}

	final ServerManager.OpenWindowListener listener;
}
