package gran.app;

import gran.model.TestDatabase;

/**
 * Once per test run: a fresh schema with the seed data, then the configuration loaded by
 * Config.loadConfig from the shipped ../etc files, pointed at the test database.
 */
public class TestKernel {
    private static boolean started;

    /**
     * Synchronized together with started, so the schema is created and the configuration loaded
     * once per JVM. If a step throws, started stays false and the next call starts again from
     * create.
     */
    public static synchronized void start() throws Exception {
        if (started)
            return;
        TestDatabase.create();
        System.setProperty("trackstudio.Home", "../etc");
        Config.loadConfig(null);
        System.setProperty("hibernate.connection.url", TestDatabase.URL);
        started = true;
    }
}
