package com.zallador.is.alert;

/**
 * Sends an alert; given by whoever hosts the alerts.
 */
public interface AlertFrameworkDelegate {
    void emit(String channelId, AlertConstants.Severity severity, String subject,
            AlertConstants.ContentType contentType, String content);
}
