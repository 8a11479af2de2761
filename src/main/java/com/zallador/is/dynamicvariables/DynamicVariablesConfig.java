package com.zallador.is.dynamicvariables;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One configuration file to change, how its records are found, and the records to apply. The
 * records sit in an IData[] under the array key (array mode), in a child IData under the record
 * key (IData mode), in the child whose search key holds the record value (search mode), or at
 * the top level under their aliases.
 */
public class DynamicVariablesConfig {
    private File configFile;
    private boolean array;
    private boolean iData;
    private boolean searchIData;
    private String arrayKey;
    private String recordKey;
    private String searchKey;
    private String templateFileName;
    private String passwordHandleKey;
    private String passPhrase;
    private Map<String, DynamicVariablesRecord> records = new LinkedHashMap<>();

    public File getConfigFile() {
        return configFile;
    }

    public void setConfigFile(File configFile) {
        this.configFile = configFile;
    }

    public boolean isArray() {
        return array;
    }

    public void setArray(boolean array) {
        this.array = array;
    }

    public boolean isIData() {
        return iData;
    }

    public void setIData(boolean iData) {
        this.iData = iData;
    }

    public boolean isSearchIData() {
        return searchIData;
    }

    public void setSearchIData(boolean searchIData) {
        this.searchIData = searchIData;
    }

    public String getArrayKey() {
        return arrayKey;
    }

    public void setArrayKey(String arrayKey) {
        this.arrayKey = arrayKey;
    }

    public String getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(String recordKey) {
        this.recordKey = recordKey;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    /** The IData-XML file from which new records are built, or null. */
    public String getTemplateFileName() {
        return templateFileName;
    }

    public void setTemplateFileName(String templateFileName) {
        this.templateFileName = templateFileName;
    }

    /** The record field that holds a new record's password handle, or null. */
    public String getPasswordHandleKey() {
        return passwordHandleKey;
    }

    public void setPasswordHandleKey(String passwordHandleKey) {
        this.passwordHandleKey = passwordHandleKey;
    }

    /** The record field that holds a new record's passphrase handle, or null. */
    public String getPassPhrase() {
        return passPhrase;
    }

    public void setPassPhrase(String passPhrase) {
        this.passPhrase = passPhrase;
    }

    /** The records by alias. */
    public Map<String, DynamicVariablesRecord> getDynamicVariablesRecords() {
        return records;
    }

    public void setDynamicVariablesRecords(Map<String, DynamicVariablesRecord> records) {
        this.records = records;
    }

    public DynamicVariablesRecord getDynamicVariablesRecord(String alias) {
        return records.get(alias);
    }
}
