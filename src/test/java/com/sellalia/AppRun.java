package com.sellalia;

import device.Phone;
import server.StandIn;

/** Starts the stand-in servers of stubs/server and the app on the device stand-in (device.Phone). */
public final class AppRun {

    private AppRun() {
    }

    /**
     * The app started from its launcher icon, with the stand-in servers up. The app keeps its
     * state in singletons for the life of its process, so a test class launches it once (the
     * build gives each test class a JVM of its own).
     */
    public static Phone launch() throws Exception {
        StandIn.startAll();
        return Phone.launch();
    }
}
