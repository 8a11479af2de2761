package com.wm.util;

import java.util.Set;

/**
 * The allow-list of classes that may be loaded while decoding objects: the JDK's value and
 * collection types, this library's own classes, arrays of those, and the names or package
 * prefixes (ending with a dot) listed in the watt.server.codec.allowlist setting.
 */
public class WhiteListClassChecker
{
    public static final String ALLOWLIST_PROPERTY = "watt.server.codec.allowlist";

    private static final Set<String> CLASSES = Set.of("java.lang.Object", "java.lang.String",
        "java.lang.Boolean", "java.lang.Byte", "java.lang.Character", "java.lang.Short",
        "java.lang.Integer", "java.lang.Long", "java.lang.Float", "java.lang.Double",
        "java.lang.Number", "java.lang.Enum", "java.math.BigDecimal", "java.math.BigInteger",
        "java.sql.Date", "java.sql.Time", "java.sql.Timestamp");

    private static final String[] PACKAGES = {"java.util.", "com.wm.", "com.zallador."};

    /**
     * @throws ClassNotFoundException when the class is not allowed
     */
    public static void checkWhiteListClasses(String className) throws ClassNotFoundException
    {
        // [[Ljava.lang.String; and [I name arrays; their element class decides
        String name = className.replaceFirst("^\\[+(L(.*);|[ZBCSIJFD])$", "$2");
        if (name.isEmpty() || CLASSES.contains(name) || allowed(name, PACKAGES)
            || allowed(name, Strings.parseCSL(Config.getProperty("", ALLOWLIST_PROPERTY))))
            return;
        throw new ClassNotFoundException(className + " is not allowed to be decoded");
    }

    private static boolean allowed(String name, String[] entries)
    {
        for (String entry : entries)
        {
            if (!entry.isEmpty() && (name.equals(entry) || entry.endsWith(".") && name.startsWith(entry)))
                return true;
        }
        return false;
    }
}
