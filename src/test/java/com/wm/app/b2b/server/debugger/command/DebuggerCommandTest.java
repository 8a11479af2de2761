/*
 * Checks the mapping between debugger command names and type codes in both directions, and that
 * commands compare by their type.
 */
package com.wm.app.b2b.server.debugger.command;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DebuggerCommandTest {
    /**
     * An anonymous command whose only behaviour is the fixed type it reports.
     */
    static DebuggerCommand command(int type) {
        return new DebuggerCommand() {
            @Override
            public int getCommandType() {
                return type;
            }
        };
    }

    @Test
    void namesAndCodes() {
        // Names match regardless of case. An unknown name or null gives -1.
        assertEquals(3, DebuggerCommand.getCommandType("RUN"));
        assertEquals(2, DebuggerCommand.getCommandType("StepIn"));
        assertEquals(1, DebuggerCommand.getCommandType("stepover"));
        assertEquals(4, DebuggerCommand.getCommandType("stepOut"));
        assertEquals(-1, DebuggerCommand.getCommandType("jump"));
        assertEquals(-1, DebuggerCommand.getCommandType(null));
        // Each code from 1 to 4 turns into a name that maps back to the same code.
        for (int type = 1; type <= 4; type++)
            assertEquals(type, DebuggerCommand.getCommandType(DebuggerCommand.getCommandName(type)));
        assertNull(DebuggerCommand.getCommandName(9));
        assertEquals("stepin", command(2).getCommandName());
        // Two separate instances with the same type are equal and have equal hash codes, while
        // different types are not equal.
        assertEquals(command(2), command(2));
        assertEquals(command(2).hashCode(), command(2).hashCode());
        assertNotEquals(command(2), command(1));
    }
}
