package com.zallador.is.alert;

/**
 * Holds the alert delegate of the process; none means no alerts are sent.
 */
public class AlertFrameworkDelegateHolder {
    private static final AlertFrameworkDelegateHolder INSTANCE = new AlertFrameworkDelegateHolder();

    private volatile AlertFrameworkDelegate delegate;

    public static AlertFrameworkDelegateHolder getInstance() {
        return INSTANCE;
    }

    public AlertFrameworkDelegate getDelegate() {
        return delegate;
    }

    /** Set by whoever hosts the alerts. */
    public void setDelegate(AlertFrameworkDelegate delegate) {
        this.delegate = delegate;
    }
}
