package gran.sman;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Polls the server every 2 s, up to 150 times (about 5 minutes), until the application page stops
 * returning 404, then enables the open-window controls.
 */
final class WaitForServerThread extends Thread {
	public final void run() {
		listener.serverManager.updateServerParam();
		for (int i = 0; i < 150 && !listener.serverManager.shutdown
				&& listener.serverManager.serverProcess != null; i++) {
			try {
				// wait for server
				sleep(2000L);

				URL url = new URL(
						listener.serverManager.srv.getHTTPSiteUrl()
						+ SMNaming.applicationLabel);
				URLConnection conn = url.openConnection();
				// Header field 0 is the HTTP status line. If it is missing, the exception is
				// swallowed and polling continues. Each poll's connection is closed after it is read.
				String status = conn.getHeaderField(0);
				((HttpURLConnection) conn).disconnect();
				if (conn != null
						&& status.indexOf("404") == -1) {
					// in case of ssl enabled wait 3 more sec
					if (listener.serverManager.srv.getSiteUrl().startsWith(
							"https://")) {
						sleep(3000L);
					}
					listener.serverManager.openWindow.setEnabled(true);
					listener.serverManager.openWindowMenuItem.setEnabled(true);
					break;
				}
			} catch (Exception ex) {
				if (ServerManager.isDebug()) {
					ex.printStackTrace();
				}
			}
		}
	}

	WaitForServerThread(ServerManager.StartListener startlistener) {
		listener = startlistener;
	}

	final ServerManager.StartListener listener;
}
