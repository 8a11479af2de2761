package com.zallador.is.dynamicvariables;

import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DynamicVariablesHelper {

    public static final String PASSWORD_MASK = "******";

    /**
     * Names may hold only letters and underscores. "%DB_USER%" matches, while "%db1%" and "%a.b%"
     * stay as written.
     */
    private static final String REQUIRED_VALUE_PATTERN = "%([A-Za-z_]+)%";
    private static final int END_ESCAPE_LENGTH = 2;
    private static final int DOUBLE_DOT_SKIP = 2;
    private static final Pattern requiredValuePattern = Pattern.compile(REQUIRED_VALUE_PATTERN);
    private static final List<String> maskedPropertyKeys = List.of("password", "pwd", "passphrase");

    private DynamicVariablesHelper() {
        // do nothing
    }

    /**
     * Get key used to group properties. A double dot stands for a literal dot,
     * a single dot ends the group key.
     * @param input input
     * @return String group key.
     */
    private static String getGroupKey(String input) {
        StringBuilder temp = new StringBuilder();
        char[] chars = input.toCharArray();
        int length = chars.length;
        int i = 0;
        while (i < length) {
            char singleChar = chars[i];
            // A dot must never be the last character, since chars[i + 1] is read without a bounds
            // check. Example: "a..b.c" gives "a.b".
            if ((singleChar == '.') && (chars[i + 1] == '.')) {
                temp.append(singleChar);
                i += DOUBLE_DOT_SKIP;
                continue;
            }
            if ((singleChar == '.') && (chars[i + 1] != '.')) {
                break;
            }
            temp.append(singleChar);
            i++;
        }
        return temp.toString();
    }

    /**
     * Group properties
     * @param properties input properties
     * @return Map of grouped properties
     */
    public static Map<String, Properties> groupProperties(Properties properties) {
        Map<String, Properties> groupOfProperties = new HashMap<>();

        Set<String> keys = properties.stringPropertyNames();
        if (keys != null) {
            String groupPrefix;
            String propertyKey;
            for (String key : keys) {
                // Keys without a dot have no group; they are warned about and skipped.
                if (!key.contains(".")) {
                    DynamicVariablesLogger.logWarning(DynamicVariablesMsgBundle.BAD_KEY_FORMAT, key);
                    continue;
                }
                // Example: "a..b.c" gives group "a.b". tempKey "a..b" has length 4, so the
                // property key starts at index 5 and is "c".
                if (key.contains("..")) {
                    groupPrefix = getGroupKey(key);
                    String tempKey = groupPrefix.replace(".", "..");
                    propertyKey = key.substring(tempKey.length() + 1);
                } else {
                    // Example: "jdbc.pool.url" gives group "jdbc" and property key "pool.url".
                    groupPrefix = key.substring(0, key.indexOf('.'));
                    propertyKey = key.substring(key.indexOf('.') + 1);
                }

                String propertyValue = properties.getProperty(key);
                Properties groupProperties;
                if (groupOfProperties.containsKey(groupPrefix)) {
                    groupProperties = groupOfProperties.get(groupPrefix);
                } else {
                    groupProperties = new Properties();
                    groupOfProperties.put(groupPrefix, groupProperties);
                }
                // Property keys and values are trimmed, group keys are not. If two keys match
                // after trimming, the winner depends on set iteration order.
                groupProperties.put(propertyKey.trim(), propertyValue.trim());
            }
        }
        return groupOfProperties;
    }

    /**
     * Replace all dynamic variables with variable value
     * @param content content
     * @return String with replaced dynamic variables.
     */
    public static String replaceDynamicVariable(String content) {
        String value = content;
        IDynamicVariablesManager manager = DynamicVariablesManagerHolder.getDynamicVariablesManager();
        if (manager != null) {
            if (manager.containsDynamicVariable(value)) {
                value = manager.replaceDynamicVariable(value);
            }
        }
        return value;
    }

    /**
     * Get the dynamic variables
     * @return the dynamic variables, or an empty map if there is no manager
     */
    public static Map<String, String> getDynamicVariables() {
        IDynamicVariablesManager manager = DynamicVariablesManagerHolder.getDynamicVariablesManager();
        if (manager != null) {
            return manager.getDynamicVariables();
        }
        return new HashMap<>();
    }

    /**
     * Check for the dynamic variables type
     * @param value value
     * @param orgValue original value
     * @return Object with checked type
     */
    public static Object checkDynamicVariablesType(String value, Object orgValue) {
        Object result;

        // Converts the text to the type of the original value. Number parsing throws
        // NumberFormatException on bad text, and unsupported types return null.
        if (orgValue == null) {
            result = value;
        } else if (orgValue instanceof String) {
            result = value;
        } else if (orgValue instanceof Integer) {
            result = Integer.valueOf(value);
        } else if (orgValue instanceof Long) {
            result = Long.valueOf(value);
        } else if (orgValue instanceof Double) {
            result = Double.valueOf(value);
        } else if (orgValue instanceof Float) {
            result = Float.valueOf(value);
        } else if (orgValue instanceof Short) {
            result = Short.valueOf(value);
        } else if (orgValue instanceof Boolean) {
            result = Boolean.valueOf(value);
        } else {
            return null;
        }

        return result;
    }

    public static String getMessage(int code, Object... args) {
        String message;
        ResourceBundle bundle = DynamicVariablesLogger.getBundle();
        message = bundle.getString(Integer.toString(code));
        // With null args the bundle text is returned raw, so quotes and braces stay literal. With
        // args, MessageFormat treats apostrophes as quoting. A missing code throws
        // MissingResourceException.
        if (args != null) {
            MessageFormat mf = new MessageFormat(message);
            message = mf.format(args);
        }
        return message;
    }

    /**
     * Substitute dynamic variables.
     *
     * @param templateData
     *            template containing required values
     * @param values
     *            dynamic variables
     *
     * @return IData with updated values
     *
     * @throws DynamicVariablesException
     */
    public static IData substituteRequiredValues(IData templateData, Properties values) throws DynamicVariablesException {
        IDataCursor dc = templateData.getCursor();
        // store missing values (values that are required but not in `values` property)
        List<String> missingValueKeys = new ArrayList<>();
        // iterate through template data looking for required values
        for (;dc.next();) {
            // IData key
            substituteSingleValue(dc, values, missingValueKeys, true);
            // IData value (nested IData?)
            if (dc.getValue() != null) {
                if (dc.getValue() instanceof IData) {
                    // A nested IData keeps its own missing list and throws on its own, reporting
                    // only the names missing inside it.
                    dc.setValue(substituteRequiredValues((IData) dc.getValue(), values));
                } else {
                    substituteSingleValue(dc, values, missingValueKeys, false);
                }
            }
        }
        dc.destroy();
        // if there are any missing required values throw exception
        if (!missingValueKeys.isEmpty()) {
            throw new DynamicVariablesException(DynamicVariablesHelper.getMessage(DynamicVariablesMsgBundle.REQUIRED_VALUES_MISSING,
                    String.join(",", missingValueKeys)));
        }

        return templateData;
    }

    /**
     * Save the IData as an XML file.
     *
     * @param data
     *            IData
     * @param file
     *            File
     *
     * @throws DynamicVariablesException
     */
    public static void saveXMLFile(IData data, File file) throws DynamicVariablesException {
        XMLCoder coder;
        FileOutputStream fos;
        try {
            coder = new XMLCoder();
            // An existing file at this path is overwritten.
            fos = new FileOutputStream(file);
            try (fos) {
                coder.encode(fos, Values.use(data));
            }
        } catch (IOException ex) {
            throw new DynamicVariablesException(ex);
        }
    }

    /**
     * Substitute string with replaced token key for value.
     * @param text String in which key will be replaced to value.
     * @param token String to be replaced in text
     * @param value String to be stored as a value of token.
     * @return String with replaced token.
     */
    public static String substituteSingleString(String text, String token,
            String value) {
        // Only placeholders named token are replaced. Other matches are carried along by the next
        // append call or by appendTail.
        Matcher matcher = requiredValuePattern.matcher(text);
        if (matcher.groupCount() > 0) {
            StringBuilder sb = new StringBuilder();
            while (matcher.find()) {
                if (token.equals(matcher.group(1))) {
                    // value is quoted, so '$' and '\' in it are taken literally.
                    matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
                }
            }
            matcher.appendTail(sb);
            return sb.toString();
        }
        return null;

    }

    /**
     * Check if {@code key} is or can be interpreted as a sensitive property key.
     *
     * @param key
     *         String representing a key which may be sensitive (e.g. password).
     *
     * @return {@code true} for keys suspected of containing sensitive data (e.g. passwords).
     *        {@code false} otherwise
     */
    public static boolean isKeyMasked(String key) {
        if (key == null) {
            return false;
        }
        for (String maskedPropertyKey : maskedPropertyKeys) {
            // Matches substrings in any case, so "db.Password" and "pwdExpiry" are both masked.
            if (key.toLowerCase(Locale.getDefault()).contains(maskedPropertyKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mask the values of sensitive properties in a {@code Properties} instance.
     *
     * @param rawProperties
     *         {@link Properties} instances which may contain sensitive property values.
     *
     * @return A new {@link Properties} where the sensitive values are replaced with a mask.
     */
    public static Properties maskProperties(Properties rawProperties) {
        Properties maskedProperties = new Properties();
        // Works on a copy, so rawProperties keeps its values. Every key must be a String or the
        // casts below throw ClassCastException.
        maskedProperties.putAll(rawProperties);
        maskedProperties.keySet().stream()
            .filter(key -> isKeyMasked((String) key))
            .forEach(key -> maskedProperties.setProperty((String) key, DynamicVariablesHelper.PASSWORD_MASK));
        return maskedProperties;
    }

    /**
     * Substitute dynamic variables in IData key or a value (if value is a string)
     *
     * @param dc
     *            template containing required values
     * @param values
     *            dynamic variables
     * @param missingValueKeys
     *            missing keys (if any) will be added by reference to this list
     * @param isKey
     *            true if IData key
     *            false if IData value
     */
    private static void substituteSingleValue(IDataCursor dc, Properties values, List<String> missingValueKeys, boolean isKey) {
        String value;
        if (isKey) {
            value = dc.getKey();
        } else {
            // Non-string values, such as arrays or numbers, are left untouched.
            if (!(dc.getValue() instanceof String)) {
                return;
            }
            value = dc.getValue().toString();
        }
        Matcher matcher = requiredValuePattern.matcher(value);
        if (matcher.groupCount() > 0) {
            StringBuilder sb = new StringBuilder();
            while (matcher.find()) {
                // check to see if required value exists
                if (values.getProperty(matcher.group(1)) == null) {
                    // A missing name is recorded and its placeholder stays in the text unchanged.
                    missingValueKeys.add(matcher.group(1));
                } else {
                    // there may be '$' in values (e.g. passwords) so to avoid treating them as parameters
                    matcher.appendReplacement(sb, Matcher.quoteReplacement(convertEscapeChars(values.getProperty(matcher.group(1)))));
                }
            }
            matcher.appendTail(sb);
            if (isKey) {
                // IData object "dc" has just entered a new node. Thus to update the key needs this workaround, so
                // that it can stay in the same node.
                Object val = dc.getValue();
                // The cursor cannot rename a node in place. A new node with the same value is
                // inserted after it, then the old node is removed.
                dc.insertAfter(sb.toString(), val);
                dc.previous();
                dc.delete();
            } else {
                dc.setValue(sb.toString());
            }
        }
    }

    /**
     * Convert escape characters in input
     * @param value String
     * @return String
     */
    private static String convertEscapeChars(String value) {
        if (!value.contains("\\")) {
            return value;
        }
        // Each backslash is doubled: a\b becomes a\\b. Together with quoteReplacement, one
        // backslash in a value ends up as two in the output.
        return value.replace("\\", "\\\\");
    }

    /**
     * Generate property key from the provided variables.
     * @param assetType String
     * @param assetName String
     * @param propertyKey String
     * @return String representing the property key
     */
    public static String formKey(String assetType, String assetName, String propertyKey) {
        String key;
        if ("isport".equals(assetType) || "filepolling".equals(assetType)) {
            // These types get no type prefix. For "isport", asset "p" and key "x" the result is
            // "p.x".
            key = "";
        } else {
            key = assetType;
            key += ".";
        }
        if (assetName.equals(propertyKey)) {
            key += propertyKey;
        } else {
            if ("webserviceendpoint".equals(assetType) || "globalvariable".equals(assetType) || "isport".equals(assetType)
                    || "filepolling".equals(assetType) || "keystore".equals(assetType) || "truststore".equals(assetType)) {
                key += assetName + "." + propertyKey;
            } else {
                // Dots in the asset name are doubled so groupProperties can split the key back.
                // Type "t", asset "a.b" and key "url" give "t.a..b.url".
                key += assetName.replace(".", "..") + "." + propertyKey;
            }
        }
        return key;
    }

}
