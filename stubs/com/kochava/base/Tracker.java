// Stand-in for Kochava's analytics Tracker (com.kochava.base:tracker), which reports to Kochava's
// servers: once configured, it writes each event to the log at the configured log level instead.
package com.kochava.base;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Tracker {

    private static Configuration configuration;

    private Tracker() {
    }

    public static synchronized void configure(Configuration configuration) {
        Tracker.configuration = configuration;
    }

    public static synchronized void sendEvent(Event event) {
        if (configuration == null) {
            return;
        }
        Log.println(configuration.logLevel, "Tracker", "event " + event.name + " " + event.custom
                + " (app " + configuration.appGuid + ")");
    }

    public static final class Configuration {

        private String appGuid;
        private int logLevel = Log.INFO;

        /**
         * This stub ignores the context, while Kochava's Configuration keeps it for the tracker it
         * starts.
         */
        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }

    public static final class Event {

        private String name;
        private final Map<String, String> custom = new LinkedHashMap<>();

        public Event(String name) {
            this.name = name;
        }

        public Event addCustom(String key, String value) {
            custom.put(key, value);
            return this;
        }

        public Event setName(String name) {
            this.name = name;
            return this;
        }
    }
}
