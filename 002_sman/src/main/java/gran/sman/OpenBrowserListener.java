package gran.sman;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Starts the chosen browser on the application URL and remembers it as the default browser.
 */
final class OpenBrowserListener implements ActionListener {
	public final void actionPerformed(ActionEvent actionevent) {
		String s = listener.browserField.getText();
		if (s.equals("")) {
			return;
		}
		listener.serverManager.defaultBrowser = s;
		try {
			// The argument array passes the browser path as it stands, with no shell splitting.
			// The dialog closes only if the launch succeeds.
			Runtime.getRuntime().exec(
					new String[] {
							s,
							listener.serverManager.srv.getSiteUrl()
									+ SMNaming.applicationLabel });
			listener.chooseBrowserDialog.setVisible(false);
			listener.chooseBrowserDialog.dispose();
		} catch (Exception ex) {
			if (ServerManager.isDebug()) {
				ex.printStackTrace();
			}
			ServerManager.log.debug(ex + "");
		}
		return;
	}

	OpenBrowserListener(ServerManager.OpenWindowListener openwindowlistener) {
		listener = openwindowlistener;
	}

	final ServerManager.OpenWindowListener listener;
}
