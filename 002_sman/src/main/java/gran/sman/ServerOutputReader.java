/*
 * Copies the server process's standard output into the log line by line, clearing the prefix
 * before each line. It quits on end of stream, shutdown or a null serverProcess, then closes the
 * reader and calls serverOutputStreamClosed. An exception is only logged at debug level.
 */
package gran.sman;

import java.io.BufferedReader;
import java.io.InputStreamReader;

final class ServerOutputReader extends Thread {
	public final void run() {
		try {
			BufferedReader bufferedreader = new BufferedReader(
					new InputStreamReader(
							listener.serverManager.serverProcess
							.getInputStream()));
			String line;
			while ((line = bufferedreader.readLine()) != null
			&& !listener.serverManager.shutdown
					&& listener.serverManager.serverProcess != null) {
				ServerManager.log.setPrefix("");
				ServerManager.log.println(line);
			}
			bufferedreader.close();
			listener.serverManager.serverOutputStreamClosed();
		} catch (Exception ex) {
			if (ServerManager.isDebug()) {
				ex.printStackTrace();
			}
			ServerManager.log.debug(ex + "");
		}
	}

	ServerOutputReader(ServerManager.StartListener startlistener) {
		listener = startlistener;
	}

	final ServerManager.StartListener listener;
}
