/*
 * Checks the default methods and constants of IJDBCConnPoolConfig through a dynamic proxy whose
 * handler forwards every call to the interface's own default body. A call to an abstract method
 * would fail in InvocationHandler.invokeDefault, so the test may only call default methods.
 */
package com.wm.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class IJDBCConnPoolConfigTest {
    @Test
    void defaultMethodsAndConstants() {
        IJDBCConnPoolConfig config = (IJDBCConnPoolConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IJDBCConnPoolConfig.class},
                (InvocationHandler) (proxy, method, args) -> InvocationHandler.invokeDefault(proxy, method, args));
        // The default setter keeps no state, so the true passed here is not read back by
        // isSSLEnabled.
        config.setSSLEnabled(true);
        assertFalse(config.isSSLEnabled());
        assertNull(config.getTlsVersion());
        assertTrue(config.validate());
        assertEquals("db.password", IJDBCConnPoolConfig.PSWD);
        assertEquals(10, IJDBCConnPoolConfig.JDBCPOOL_MAX_CONNS_DEFAULT);
    }
}
