/*
 * Loads template properties from one of three sources, tried in order: an environment variable
 * naming files and directories, then the primary file, then the secondary file. A directory entry
 * expands to its own `.properties` files, sorted by absolute path. Files are merged in list order,
 * so a later file overrides earlier keys, and each overridden key is logged. After construction,
 * callers read the merged Properties and the processTemplate flag, which is true only if some
 * template was actually loaded.
 */
package com.zallador.is.dynamicvariables;

import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Properties;

public class DynamicVariablesTemplateReader {
    private Properties properties = new Properties();
    private boolean processTemplate;

    public DynamicVariablesTemplateReader(String envVariable, File primaryFile, File secondaryFile) throws IOException {
        final String templateFile = System.getenv(envVariable);
        // The environment variable, when set, lists the template files or directories to load
        if (templateFile != null && !templateFile.isEmpty()) {
            // The value is split on commas without trimming, so "a, b" looks for a path " b".
            // Missing entries are logged and skipped.
            File[] files = getPropertiesFiles(templateFile);
            DynamicVariablesLogger.logDebug(DynamicVariablesMsgBundle.TEMPLATE_FILE_BEGIN_MERGING, "");
            for ( int i = 0; i < files.length; i++ ) {
                // The stream is opened outside the try, so a file that cannot be opened throws out
                // of the constructor. A load failure still closes the stream and then also
                // propagates.
                FileInputStream fs = new FileInputStream(files[i]);
                Properties prop = new Properties();
                try {
                    DynamicVariablesLogger.logDebug(DynamicVariablesMsgBundle.TEMPLATE_FILE_MERGING, files[i].getAbsolutePath());
                    prop.load(fs);
                    // Must run before putAll, because it compares the new file against the keys of
                    // earlier files only. Run afterwards, every key of the new file would look
                    // overridden.
                    checkForDupes(properties, prop);
                    properties.putAll(prop);
                    processTemplate = true;
                } finally {
                    fs.close();
                }
            }
            // Reached when every listed entry was missing, or was a directory without
            // `.properties` files; the flag is forced back to false.
            if ( files.length == 0 ) {
                DynamicVariablesLogger.logCritical(DynamicVariablesMsgBundle.TEMPLATE_FILE_NOT_FOUND, templateFile);
                processTemplate = false;
            }
            DynamicVariablesLogger.logDebug(DynamicVariablesMsgBundle.TEMPLATE_FILE_END_MERGING, "");
        } else if ( primaryFile.exists() ) {
            DynamicVariablesLogger.logInfo(DynamicVariablesMsgBundle.TEMPLATE_FILE_FOUND, primaryFile.getAbsolutePath());
            FileInputStream fs = new FileInputStream(primaryFile);
            processTemplate = true;
            try {
                properties.load(fs);
            } finally {
                fs.close();
            }
        } else if ( secondaryFile.exists() ) {
            DynamicVariablesLogger.logInfo(DynamicVariablesMsgBundle.TEMPLATE_FILE_FOUND, secondaryFile.getAbsolutePath());
            FileInputStream fs = new FileInputStream(secondaryFile);
            processTemplate = true;
            try {
                properties.load(fs);
            } finally {
                fs.close();
            }
        }
    }

    public Properties getProperties () {
        return properties;
    }

    public boolean processTemplate() {
        return processTemplate;
    }

    private File[] getPropertiesFiles( String template ) {
        ArrayList<File> propFiles = new ArrayList<File>();
        // Example: "base.properties,conf" yields base.properties first, then the sorted
        // `.properties` files from conf, so conf's values win on shared keys.
        String[] fname = template.split(",");
        for ( int i = 0; i < fname.length; i++ ) {
            File f = new File(fname[i]);
            if ( !f.exists() ) {
                DynamicVariablesLogger.logWarning(DynamicVariablesMsgBundle.MISSING_PROPERTIES_FILE, f.getAbsolutePath());
            } else if ( f.isDirectory() ) {
                processDirectory( propFiles, f);
            } else {
                propFiles.add(f);
            }
        }
        return propFiles.toArray(new File[0]);
    }

    private void processDirectory( ArrayList<File> propFiles, File dir ) {
        // The suffix match is case-sensitive, and only direct children are listed; there is no
        // recursion into subdirectories.
        File[] dirFiles = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if ( name.endsWith(".properties") )
                    return true;
                return false;
            }
        });
        ArrayList<File> newFiles = new ArrayList<File>();
        for ( int i = 0; i < dirFiles.length; i++ ) {
            // Drops subdirectories whose names happen to end in `.properties`.
            if ( !dirFiles[i].isDirectory() ) {
                newFiles.add(dirFiles[i]);
            }
        }

        // Sorting by full path makes the merge order within a directory predictable. For example,
        // 01-base.properties is merged before 02-env.properties, so the latter overrides.
        newFiles.sort(new Comparator<File> () {
            @Override
            public int compare(File o1, File o2) {
                String fname1 = o1.getAbsolutePath();
                String fname2 = o2.getAbsolutePath();
                return fname1.compareTo(fname2);
            }
        });

        propFiles.addAll(newFiles);
    }

    /**
     * Only logs and changes nothing. It reports each key of newProps already present in allProps
     * with old and new values, even when the two values are equal.
     */
    private void checkForDupes(Properties allProps, Properties newProps) {
        for ( Enumeration keys = newProps.keys(); keys.hasMoreElements();) {
            // The cast holds for properties filled by Properties.load, whose keys are always
            // Strings.
            String key = (String)keys.nextElement();
            String allVal = allProps.getProperty(key);
            if ( allVal != null ) {
                String newVal = newProps.getProperty(key);
                DynamicVariablesLogger.logInfo(DynamicVariablesMsgBundle.PROPERTY_VALUE_CHANGED, key, allVal, newVal);
            }
        }
    }
}
