package com.zallador.is.alert;

/**
 * The channels, severities and content types of server alerts.
 */
public class AlertConstants {
    public enum Channel {
        ServerConfiguration;

        public String getId() {
            return name();
        }
    }

    public enum Severity {
        Warning
    }

    public enum ContentType {
        PLAIN
    }
}
