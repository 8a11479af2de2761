package com.zallador.is.dynamicvariables;

import java.util.Properties;

/**
 * The properties given for one record (alias) of a configuration file.
 */
public class DynamicVariablesRecord {
    private final String recordValue;
    private final Properties properties;

    /**
     * @param recordValue the value that identifies the record in search mode
     * @param properties the property keys and values to apply to the record
     */
    public DynamicVariablesRecord(String recordValue, Properties properties) {
        this.recordValue = recordValue;
        this.properties = properties;
    }

    public String getRecordValue() {
        return recordValue;
    }

    public Properties getProperties() {
        return properties;
    }
}
