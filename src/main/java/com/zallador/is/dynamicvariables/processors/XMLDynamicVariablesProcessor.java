/*
 * Applies property values from dynamic-variable records onto IData trees parsed from XML
 * configuration, updating entries that already exist and building missing ones from a template.
 * processIDataXML chooses between two layouts: records kept in an IData[] under the array key and
 * matched on the record key, or records kept as child IData found by alias or by a search key.
 * Both paths feed each record's Properties into processVariables, which writes changed values
 * through a cursor, passes password fields to the encryptor and logs each change. The boolean
 * results report whether the tree was modified.
 */
package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariable;
import com.zallador.is.dynamicvariables.DynamicVariablesConfig;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.dynamicvariables.DynamicVariablesLogger;
import com.zallador.is.dynamicvariables.DynamicVariablesRecord;
import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;
import com.wm.util.text.Strings;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Inherited members supply getPasswordFields, processVariable, template loading and
 * dynamicVariablesEncryptor; transformKey is a protected identity hook that subclasses may
 * override.
 */
public abstract class XMLDynamicVariablesProcessor extends AbstractDynamicVariablesProcessor {
    /**
     * Only top-level keys of data are matched. Each value is resolved by processVariable, then
     * checkDynamicVariablesType shapes it after the existing value. Nothing is written when that
     * gives null or an equal value, so a rerun with the same properties returns false. Key order
     * follows the Properties name set and is not guaranteed.
     */
    protected boolean processVariables(IData data, Properties dynamicProperties, String fileName)
            throws DynamicVariablesException {
        IDataCursor cursor = data.getCursor();
        Set<String> keys = dynamicProperties.stringPropertyNames();
        boolean modified = false;
        Properties passwordFields = getPasswordFields();
        for (String key : keys) {
            String value = dynamicProperties.getProperty(key, "");
            if (passwordFields.containsKey(key)) {
                // A failed password update returns false at once, and values already written for
                // earlier keys stay in data.
                if (!handlePassword(passwordFields, key, value, cursor))
                    return false;
                continue;
            }
            // cursor.first positions on the first element with exactly this key; a missing key is
            // logged and skipped, never added.
            if (!cursor.first(key)) {
                DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.XML_KEY_NOT_FOUND, key, fileName);
                continue;
            }
            Object orgValue = cursor.getValue();
            DynamicVariable variable = processVariable(value);
            Object newValue = DynamicVariablesHelper.checkDynamicVariablesType(variable.getValue(), orgValue);
            if (newValue != null && !newValue.equals(orgValue)) {
                cursor.setValue(newValue);
                modified = true;
                // Masked keys log asterisks for both old and new values, so the real values do not
                // reach the log.
                if (DynamicVariablesHelper.isKeyMasked(key)) {
                    DynamicVariablesLogger.logInfo(DynamicVariablesMsgBundle.PROPERTY_CHANGED, fileName, "******", "******", key);
                    continue;
                }
                DynamicVariablesLogger.logInfo(DynamicVariablesMsgBundle.PROPERTY_CHANGED, fileName, orgValue, newValue, key);
            }
        }
        cursor.destroy();
        return modified;
    }

    protected boolean processIDataXML(IData data, DynamicVariablesConfig config) throws DynamicVariablesException {
        if (config.isArray())
            return processArrayIDataXML(data, config);
        return processNonArrayIDataXML(data, config);
    }

    /**
     * getExistingConfig applies this to each stored record-key value before comparing it with the
     * incoming record name.
     */
    protected String transformKey(String passedKey) {
        return passedKey;
    }

    /**
     * Scans only the direct children of values. The first child IData whose searchKey entry equals
     * the record value (case-sensitive) is returned wrapped as Values, or null when none matches.
     * The searchKey entry is cast to String.
     */
    protected Values searchIData(DynamicVariablesConfig config, Values values, DynamicVariablesRecord record) {
        IData data = values.getIData();
        String searchKey = config.getSearchKey();
        Values searchValues = null;
        IDataCursor cursor = data.getCursor();
        while (cursor.next()) {
            Object value = cursor.getValue();
            if (!(value instanceof IData))
                continue;
            IData d = (IData)value;
            IDataCursor c = d.getCursor();
            if (!c.first(searchKey))
                continue;
            String alias = (String)c.getValue();
            if (alias.equals(record.getRecordValue())) {
                searchValues = Values.use(d);
                break;
            }
        }
        return searchValues;
    }

    /**
     * Returns the first element whose record-key field, turned to a string and passed through
     * transformKey, equals key; elements lacking the field never match, and no match gives null.
     */
    private IData getExistingConfig(IData[] arraysConfig, String recordKey, String key) {
        return Arrays.stream(arraysConfig).filter(item -> {
            IDataCursor cursor = item.getCursor();
            return (cursor.first(recordKey) && transformKey(cursor.getValue().toString()).equals(key));
        }).findFirst().orElse(null);
    }

    private boolean processArrayIDataXML(IData data, DynamicVariablesConfig config) throws DynamicVariablesException {
        boolean modified = false;
        IDataCursor cursor = data.getCursor();
        IData[] arraysConfig;
        // With the array key absent, an empty array is inserted and the cursor moves onto it, so
        // the setValue at the end replaces that entry with the collected records.
        if (!cursor.first(config.getArrayKey())) {
            arraysConfig = new IData[0];
            cursor.insertAfter(config.getArrayKey(), arraysConfig);
        } else {
            arraysConfig = (IData[])cursor.getValue();
            if (arraysConfig == null)
                arraysConfig = new IData[0];
        }
        // A mutable copy: matched records are edited in place inside their own IData, while
        // records built from the template are appended here.
        List<IData> resultConfigs = Arrays.stream(arraysConfig).collect(Collectors.toList());
        String recordKey = config.getRecordKey();
        if (config.getDynamicVariablesRecords() != null)
            for (String configRecordKey : config.getDynamicVariablesRecords().keySet()) {
                DynamicVariablesRecord incomingRecord = config.getDynamicVariablesRecord(configRecordKey);
                Properties properties = incomingRecord.getProperties();
                if (properties == null)
                    continue;
                IData existingConfig = getExistingConfig(arraysConfig, recordKey, configRecordKey);
                if (existingConfig != null) {
                    if (processVariables(existingConfig, properties, config.getConfigFile().getName()))
                        modified = true;
                    continue;
                }
                // Without a template, incoming records that match nothing are ignored.
                if (config.getTemplateFileName() != null) {
                    IData templateData = getTemplateRecordData(config);
                    // Seeds the record key with the record name unless the properties already set
                    // it, e.g. record key alias and record orders give alias=orders, so
                    // substitution fills the template's record key.
                    properties.putIfAbsent(config.getRecordKey(), configRecordKey);
                    if (config.getPasswordHandleKey() != null)
                        setPasswordHandle(templateData,
                                configRecordKey,
                                config.getPasswordHandleKey(),
                                properties);
                    if (config.getPassPhrase() != null)
                        setPassPhraseHandle(templateData,
                                configRecordKey,
                                config.getPassPhrase(),
                                properties);
                    IData resultData = DynamicVariablesHelper.substituteRequiredValues(templateData, properties);
                    // When processVariables returns false for a new record, the config's record
                    // map is cleared and false returned before resultConfigs is written back, so
                    // records appended earlier in this loop are not stored.
                    if (!processVariables(resultData, properties, config.getConfigFile().getName())) {
                        config.setDynamicVariablesRecords(null);
                        return false;
                    }
                    resultConfigs.add(resultData);
                    modified = true;
                }
            }
        // Relies on the cursor still resting on the array-key entry from the lookup or insert
        // above.
        cursor.setValue(resultConfigs.toArray(new IData[0]));
        cursor.destroy();
        return modified;
    }

    private boolean processNonArrayIDataXML(IData data, DynamicVariablesConfig config) throws DynamicVariablesException {
        boolean modified = false;
        Values values = Values.use(data);
        // For IData configs the records sit one level down under the record key; if that child is
        // absent, nothing is processed.
        if (config.isIData()) {
            values = values.getValues(config.getRecordKey());
            if (values == null)
                return false;
        }
        Map<String, DynamicVariablesRecord> records = config.getDynamicVariablesRecords();
        Set<String> keys = records.keySet();
        for (String key : keys) {
            DynamicVariablesRecord record = records.get(key);
            Values aliasValue;
            if (config.isSearchIData()) {
                aliasValue = searchIData(config, values, record);
            } else {
                aliasValue = values.getValues(key);
            }
            // Both missing means nothing to do; a missing alias with a record present builds a new
            // entry from the template.
            if (aliasValue == null && record == null)
                continue;
            if (aliasValue == null) {
                if (processNewNonArrayEntry(config, record, key, values))
                    modified = true;
                continue;
            }
            Properties dynamicProperties = record.getProperties();
            if (processVariables(aliasValue, dynamicProperties, config.getConfigFile().getName()))
                modified = true;
        }
        return modified;
    }

    /**
     * Builds an entry from the template's first element: password and passphrase handles are set
     * on that element, substituteRequiredValues yields resultData whose first element goes through
     * processVariables, and the template's first element is inserted under key in dataValues.
     * Reports true whenever a template is configured, even if processVariables changed nothing.
     */
    private boolean processNewNonArrayEntry(DynamicVariablesConfig config, DynamicVariablesRecord record, String key, Values dataValues) throws DynamicVariablesException {
        boolean modified = false;
        if (config.getTemplateFileName() != null) {
            IData templateData = getXMLDataTemplate(config.getTemplateFileName());
            IDataCursor dc = templateData.getCursor();
            dc.first();
            Properties properties = record.getProperties();
            properties.putIfAbsent(config.getRecordKey(), key);
            if (config.getPasswordHandleKey() != null)
                setPasswordHandle((IData)dc.getValue(), key, config.getPasswordHandleKey(), properties);
            if (config.getPassPhrase() != null)
                setPassPhraseHandle((IData)dc.getValue(), key, config.getPassPhrase(), properties);
            IData resultData = DynamicVariablesHelper.substituteRequiredValues(templateData, properties);
            IDataCursor resultDc = resultData.getCursor();
            resultDc.first();
            processVariables(
                    (Values)resultDc.getValue(),
                    properties, config.getConfigFile().getName());
            modified = true;
            IData valData = dataValues.getIData();
            IDataCursor valCursor = valData.getCursor();
            valCursor.insertAfter(key, dc.getValue());
            valCursor.destroy();
            dc.destroy();
            resultDc.destroy();
        }
        return modified;
    }

    /**
     * passwordFields maps a property key to the field that holds its password handle. If the data
     * has no such field, nothing happens and true is returned; otherwise the handle stored there
     * gets the new value, and any exception is logged twice, message then full error text, and
     * yields false.
     */
    private boolean handlePassword(Properties passwordFields, String key, String value, IDataCursor cursor) throws DynamicVariablesException {
        String handleField = passwordFields.getProperty(key);
        if (!cursor.first(handleField))
            return true;
        try {
            this.dynamicVariablesEncryptor.updatePasswordInPassMan((String)cursor.getValue(), value);
        } catch (Exception e) {
            DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.DEBUG_MSG, e.getMessage());
            DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.DEBUG_MSG, Strings.getErrorText(e, false));
            return false;
        }
        return true;
    }
}
