/*
 * Drives XMLDynamicVariablesProcessor.processIDataXML through a minimal jdbc subclass, on
 * in-memory documents built by data and a DynamicVariablesConfig built by config. The cases cover
 * plain record updates that keep the old value's type, and passwords sent to the
 * OutboundPasswordStore. They also cover array mode adding records from a template file, search
 * mode matching children by a key, and DynamicVariablesManager.start creating the processor from
 * its class name. ENC is shared so that values encrypted in the tests decrypt inside the
 * processor.
 */
package com.zallador.is.dynamicvariables.processors;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.security.OutboundPasswordStore;
import com.zallador.is.dynamicvariables.DynamicVariablesConfig;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.dynamicvariables.DynamicVariablesManager;
import com.zallador.is.dynamicvariables.DynamicVariablesManagerHolder;
import com.zallador.is.dynamicvariables.DynamicVariablesRecord;
import com.zallador.is.dynamicvariables.PasswordStoreEncryptor;
import com.zallador.is.util.ISMap;
import com.zallador.util.IDataMap;

class XMLDynamicVariablesProcessorTest {
    static final PasswordStoreEncryptor ENC = new PasswordStoreEncryptor(new byte[16]);

    @TempDir
    Path dir;

    /** A "jdbc" processor whose password (passphrase) values go to the store under the record's pwdHandle (ppHandle). */
    public static class JdbcProcessor extends XMLDynamicVariablesProcessor {
        /**
         * Static, because the instance that start creates is not reachable from the test; it is
         * shared by all instances and keeps each key passed to process with its resolved value.
         */
        static final Map<String, String> processed = new LinkedHashMap<>();

        public JdbcProcessor() {
            setDynamicVariablesEncryptor(ENC);
        }

        @Override
        protected Properties getPasswordFields() {
            return props("password", "pwdHandle", "passphrase", "ppHandle");
        }

        @Override
        public void process(Properties props) throws DynamicVariablesException {
            for (String key : props.stringPropertyNames()) {
                // processVariable resolves $env tokens and decrypts sealed values, as the map
                // expected by the last test shows.
                processed.put(key, processVariable(props.getProperty(key)).getValue());
            }
        }

        @Override
        public String getType() {
            return "jdbc";
        }

        @Override
        public Properties getTemplateProperties() {
            return new Properties();
        }

        @Override
        public Map<String, String> getTemplatePropertyMappings() {
            return Map.of();
        }

        @Override
        public String translateAttributeFromRestToInternal(String attributeName) {
            return attributeName;
        }
    }

    static Properties props(String... kv) {
        Properties p = new Properties();
        for (int i = 0; i < kv.length; i += 2) {
            p.setProperty(kv[i], kv[i + 1]);
        }
        return p;
    }

    static IData data(Object... kv) {
        IData d = IDataFactory.create();
        IDataMap m = new IDataMap(d);
        for (int i = 0; i < kv.length; i += 2) {
            // Values are put as given, so a number such as 5 stays an Integer in the document.
            m.put((String) kv[i], kv[i + 1]);
        }
        return d;
    }

    static DynamicVariablesConfig config(String alias, Properties props) {
        DynamicVariablesConfig config = new DynamicVariablesConfig();
        config.setConfigFile(new File("f.cnf"));
        // The record is stored under its alias, and processIDataXML finds the matching child in
        // the document by that same key.
        config.getDynamicVariablesRecords().put(alias, new DynamicVariablesRecord(alias, props));
        return config;
    }

    @Test
    void updatesPlainRecordsKeepingTheValueType() throws Exception {
        IData d = data("alias1", data("url", "old", "port", 5));
        // Returns true because the document changed; port arrives as the text 6 but stays an
        // Integer because the old value was one.
        assertTrue(new JdbcProcessor().processIDataXML(d, config("alias1", props("url", "new", "port", "6"))));
        IDataMap alias1 = new IDataMap(new IDataMap(d).getAsIData("alias1"));
        assertEquals("new", alias1.get("url"));
        assertEquals(Integer.valueOf(6), alias1.get("port"));
    }

    @Test
    void storesPasswordsInClearUnderTheRecordHandle() throws Exception {
        IData d = data("alias2", data("pwdHandle", "h1"));
        // The sealed password is decrypted and stored under the record's handle h1, the document
        // is left as it was, and the call returns false.
        assertFalse(new JdbcProcessor().processIDataXML(d, config("alias2", props("password", ENC.encryptData("s3")))));
        assertEquals("s3", OutboundPasswordStore.getStore().retrievePassword("h1").toString());
        assertEquals("{alias2={pwdHandle=h1}}", new ISMap(d).toMap().toString());
    }

    @Test
    void appendsNewArrayRecordsFromTheTemplate() throws Exception {
        File template = dir.resolve("template.xml").toFile();
        // The template's %name% placeholder takes the new record's alias and %HOST% takes the
        // value from its properties.
        DynamicVariablesHelper.saveXMLFile(data("rec", data("name", "%name%", "url", "jdbc:%HOST%", "pwdHandle", "")), template);
        IData d = data("aliases", new IData[] {data("name", "a", "url", "x")});
        DynamicVariablesConfig config = config("a", props("url", "y"));
        config.getDynamicVariablesRecords().put("b", new DynamicVariablesRecord("b", props("url", "z", "HOST", "h", "password", "s4")));
        config.setArray(true);
        config.setArrayKey("aliases");
        config.setRecordKey("name");
        config.setTemplateFileName(template.getPath());
        config.setPasswordHandleKey("pwdHandle");

        // Record a is found in the array by name and updated in place; b is missing, so it is
        // appended from the template with url z and its empty pwdHandle replaced by a new handle
        // starting with b. that holds the plain password s4.
        assertTrue(new JdbcProcessor().processIDataXML(d, config));
        IData[] aliases = new IDataMap(d).getAsIDataArray("aliases");
        assertEquals("{name=a, url=y}", new ISMap(aliases[0]).toMap().toString());
        IDataMap b = new IDataMap(aliases[1]);
        assertEquals("b", b.get("name"));
        assertEquals("z", b.get("url"));
        String handle = (String) b.get("pwdHandle");
        assertTrue(handle.startsWith("b."), handle);
        assertEquals("s4", OutboundPasswordStore.getStore().retrievePassword(handle).toString());
    }

    @Test
    void searchModeUpdatesTheChildWhoseSearchKeyHoldsTheRecordValue() throws Exception {
        IData d = data("x", data("name", "a1", "url", "o1"), "y", data("name", "a2", "url", "o2"));
        DynamicVariablesConfig config = new DynamicVariablesConfig();
        config.setConfigFile(new File("f.cnf"));
        // The map key r matches nothing in the document; in search mode the record's alias a2 is
        // compared with each child's name value.
        config.getDynamicVariablesRecords().put("r", new DynamicVariablesRecord("a2", props("url", "n2")));
        config.setSearchIData(true);
        config.setSearchKey("name");

        assertTrue(new JdbcProcessor().processIDataXML(d, config));
        // Only y, whose name is a2, changes.
        assertEquals("{x={name=a1, url=o1}, y={name=a2, url=n2}}", new ISMap(d).toMap().toString());
    }

    @Test
    void givesANewArrayRecordAPassphraseHandle() throws Exception {
        File template = dir.resolve("template.xml").toFile();
        DynamicVariablesHelper.saveXMLFile(data("rec", data("name", "%name%", "url", "", "ppHandle", "")), template);
        // An empty array still receives the new record as its first element.
        IData d = data("aliases", new IData[0]);
        DynamicVariablesConfig config = config("d", props("passphrase", "pp1", "url", "jdbc:other"));
        config.setArray(true);
        config.setArrayKey("aliases");
        config.setRecordKey("name");
        config.setTemplateFileName(template.getPath());
        config.setPassPhrase("ppHandle");

        // The template's empty ppHandle becomes a new handle starting with the alias and holding
        // the passphrase, and the empty url takes the record's value.
        assertTrue(new JdbcProcessor().processIDataXML(d, config));
        IDataMap rec = new IDataMap(new IDataMap(d).getAsIDataArray("aliases")[0]);
        assertEquals("jdbc:other", rec.get("url"));
        String handle = (String) rec.get("ppHandle");
        assertTrue(handle.startsWith("d."), handle);
        assertEquals("pp1", OutboundPasswordStore.getStore().retrievePassword(handle).toString());
    }

    @Test
    void startHandsResolvedTemplateGroupsToTheCallersProcessors() throws Exception {
        File primary = dir.resolve("application.properties").toFile();
        // The same file serves as primary and secondary; its jdbc keys reach the processor named
        // under jdbc in the processor info, with the jdbc. prefix removed, the $env token resolved
        // and the sealed pwd decrypted.
        Files.writeString(primary.toPath(), "jdbc.pool.url=jdbc://$env{DV_TEST_HOST}/x\njdbc.pool.pwd=" + ENC.encryptData("s") + "\n");
        try {
            DynamicVariablesManager.start("DV_UNSET_VARIABLE", primary, primary,
                    data("jdbc", data("className", JdbcProcessor.class.getName())), ENC);
        } finally {
            // Clears the manager that start registered, so other tests see none.
            DynamicVariablesManagerHolder.setDynamicVariablesManager(null);
        }
        assertEquals(Map.of("pool.url", "jdbc://db1/x", "pool.pwd", "s"), JdbcProcessor.processed);
    }
}
