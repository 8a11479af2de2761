package com.wm.app.b2b.server.debugger.command;

import java.io.Serializable;

public abstract class DebuggerCommand implements
        DebuggerCommandConstants, Serializable {

    /**
     * Changing this value makes previously serialized commands fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Get command type
     */
    public abstract int getCommandType();

    /**
     * Get command type by name
     * 
     * @param commandName
     * @return the command type, or -1 if the name is unknown
     */
    public static int getCommandType(String commandName) {
        // Name matching ignores case, and a null name returns -1. These codes must stay in step
        // with getCommandName(int) so that a name maps to a type and back to the same name.
        if ("run".equalsIgnoreCase(commandName)) {
            return 3;
        } else if ("stepin".equalsIgnoreCase(commandName)) {
            return 2;
        } else if ("stepover".equalsIgnoreCase(commandName)) {
            return 1;
        } else if ("stepout".equalsIgnoreCase(commandName)) {
            return 4;
        } else {
            return -1;
        }
    }

    /**
     * Get command name
     * 
     * @return the name of this command's type
     */
    public String getCommandName() {
        return getCommandName(getCommandType());
    }

    /**
     * Get command name by type
     * 
     * @param commandType
     * @return the command name, or null if the type is unknown
     */
    public static String getCommandName(int commandType) {

        switch (commandType) {
            case 3:
                return "run";
            case 2:
                return "stepin";
            case 1:
                return "stepover";
            case 4:
                return "stepout";
        }

        return null;
    }
    
    /**
     * Check for equality of this DebugCommand with the passed object
     */
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof DebuggerCommand) {
            DebuggerCommand passedCommand = (DebuggerCommand) obj;
            // Equality depends only on the command type, so two different subclasses with the same
            // type compare equal.
            return passedCommand.getCommandType() == this.getCommandType(); 
        }        
        return false;
    }
    
    public int hashCode() {
        // Matches equals, which also compares only the type.
        return getCommandType();
    }
    
}
