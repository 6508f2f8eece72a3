package com.calvovio.tccall;

import standin.ServiceServer;

/**
 * The host's part that the launcher and the tests share: the service's server stand-in on this
 * machine, the settings that point the app at it, and the phone's system providers.
 * Call start() before the app's code runs (Config reads the hosts once).
 */
public final class AppHost {

    private AppHost() {
    }

    public static ServiceServer start() {
        ServiceServer server = ServiceServer.start();
        System.setProperty("tccall.home_url", server.homeUrl());
        System.setProperty("tccall.app_server_url", server.appServerUrl());
        if (!Config.HOME_URL.equals(server.homeUrl())) {
            throw new IllegalStateException("Config was read before AppHost.start()");
        }
        server.reset();
        return server;
    }
}
