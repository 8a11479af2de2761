/*
 * Checks that localized exceptions and messages build their text from a resource bundle and key as
 * "[message id] text" and expose the id and the bare text separately. It also checks that the text
 * survives wrapping and serialization, and that a system property can hide the id.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

import com.wm.app.b2b.server.resources.ServerExceptionBundle;
import com.wm.app.b2b.server.resources.ServiceExceptionBundle;

class LocalizedExceptionTest {
    @Test
    void numberedMessagesFromTheBundles() throws Exception {
        LocalizedException e = new LocalizedException(ServerExceptionBundle.class.getName(),
                ServerExceptionBundle.USER_DOES_NOT_EXIST, "bob", null);
        assertEquals("[ISS.0014.9101] User does not exist: bob", e.getMessage());
        assertEquals("ISS.0014.9101", e.getMsgId());
        assertEquals("User does not exist: bob", e.getMsgOnly());
        // The copy constructor shares the original's info object rather than building a new one.
        LocalizedException wrapped = new LocalizedException(e);
        assertSame(e.getInfo(), wrapped.getInfo());

        LocalizedIOException io = new LocalizedIOException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_NOT_OPERATIONAL, "", "a.b:c");
        // Only the start is compared, so any text the bundle adds after the first sentence does
        // not matter.
        assertTrue(io.getMessage().startsWith("[ISS.0026.9102] Service 'a.b:c' is not operational."), io.getMessage());

        // With this property false, getMessage drops the id prefix; clearing it in finally keeps
        // later tests seeing the default.
        System.setProperty("watt.server.response.displayISErrorCode", "false");
        try {
            assertEquals("User does not exist: bob", e.getMessage());
        } finally {
            System.clearProperty("watt.server.response.displayISErrorCode");
        }
        assertEquals("plain", new LocalizedRuntimeException("plain").getMessage());

        LocalizedExceptionInfo info = new LocalizedExceptionInfo(ServerExceptionBundle.class.getName(),
                ServerExceptionBundle.USER_DOES_NOT_EXIST, "bob", getClass().getClassLoader());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(info);
        // The info is written and read back through Java serialization, and the copy must still
        // format the full message.
        Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("[ISS.0014.9101] User does not exist: bob", ((LocalizedExceptionInfo) copy).format());
    }

    @Test
    void textWithBracesKeepsItsIdAndSubstitutions() {
        LocalizedMessage m = new LocalizedMessage(ServerExceptionBundle.class, ServerExceptionBundle.COLUMN_EMPTY_VALUE, "", "x");
        // Braces in the bundle text survive formatting verbatim while the id prefix is still
        // added.
        assertEquals("[ISS.0014.9137] Invalid input: {columnNames} array has one or more empty values.", m.getMessage());
    }
}
