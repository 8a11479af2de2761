package com.wm.app.b2b.server.debugger.command;

/**
 * Shared by the debugger's commands.
 */
public interface DebuggerCommandConstants {
}
