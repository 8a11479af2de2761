/*
 * Tests the configuration-variable pieces: the template reader that picks a property source,
 * grouping and forming of asset keys, $env{...} token replacement with and without a started
 * manager, %NAME% substitution, masking, XML saving, logging, processor and asset info records,
 * and the password encryptor with its store. Several checks capture standard output through
 * printed, where log messages go before the logger is started. The tests expect the environment to
 * set DV_TEST_HOST to db1 and DV_TEMPLATES to a folder path, and to leave DV_UNSET_VARIABLE,
 * DV_NONE and NOPE unset.
 */
package com.zallador.is.dynamicvariables;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.security.OutboundPasswordStore;
import com.wm.util.coder.XMLCoder;
import com.zallador.is.dynamicvariables.assets.IAssetValueOption;
import com.zallador.is.dynamicvariables.assets.impl.LongProperty;
import com.zallador.is.dynamicvariables.providers.EnvironmentVariablesProvider;
import com.zallador.is.util.ISMap;
import com.zallador.util.IDataMap;

class DynamicVariablesTest {
    @TempDir
    Path dir;

    /** What the executable prints on standard output, where the log goes before init. */
    static String printed(Executable run) throws Throwable {
        // The original stream is restored in finally, so a failing executable does not leave later
        // output captured.
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            run.execute();
        } finally {
            System.setOut(saved);
        }
        return out.toString();
    }

    static Properties props(String... kv) {
        Properties p = new Properties();
        // Arguments are read as key, value pairs; an odd count runs past the array end and throws.
        for (int i = 0; i < kv.length; i += 2) {
            p.setProperty(kv[i], kv[i + 1]);
        }
        return p;
    }

    File write(String name, String text) throws Exception {
        // Creates or overwrites the file in the per-test temporary folder.
        return Files.writeString(dir.resolve(name), text).toFile();
    }

    @Test
    void readerMergesTheTemplateFolderOrFallsBackToAFile() throws Throwable {
        // DV_TEMPLATES must name a folder; it is created if missing so that the template files can
        // be written into it.
        Path templates = Path.of(System.getenv("DV_TEMPLATES"));
        Files.createDirectories(templates);
        Files.writeString(templates.resolve("a.properties"), "k=1\n");
        Files.writeString(templates.resolve("b.properties"), "k=2\n");
        DynamicVariablesTemplateReader[] reader = new DynamicVariablesTemplateReader[1];
        String log = printed(() -> reader[0] = new DynamicVariablesTemplateReader("DV_TEMPLATES", new File(dir.toFile(), "p"), null));
        // Both files set k; the result 2 and the logged replacement of 1 by 2 show that b is read
        // after a and its value wins.
        assertEquals("2", reader[0].getProperties().get("k"));
        assertTrue(reader[0].processTemplate());
        assertTrue(log.contains("[ISS.0028.0112I] Application property k value replaced: old value=1, new value=2"), log);

        File secondary = write("s.properties", "k=s\n");
        // With the variable unset and no file p in the folder, the reader falls back to the
        // secondary file.
        reader[0] = new DynamicVariablesTemplateReader("DV_UNSET_VARIABLE", new File(dir.toFile(), "p"), secondary);
        assertEquals("s", reader[0].getProperties().get("k"));
        assertTrue(reader[0].processTemplate());
    }

    @Test
    void readerTakesOneSourceOnly() throws Throwable {
        File primary = write("p.properties", "k=p\n");
        File secondary = write("s.properties", "k=s\n");
        // With the variable unset and both files present, only the primary is read.
        assertEquals("p", new DynamicVariablesTemplateReader("DV_UNSET_VARIABLE", primary, secondary).getProperties().get("k"));
        // DV_TEST_HOST is set but names no file: the files are not tried.
        DynamicVariablesTemplateReader[] reader = new DynamicVariablesTemplateReader[1];
        String log = printed(() -> reader[0] = new DynamicVariablesTemplateReader("DV_TEST_HOST", primary, secondary));
        assertFalse(reader[0].processTemplate());
        assertTrue(reader[0].getProperties().isEmpty());
        // The message names db1, the value of the variable.
        assertTrue(log.contains("[ISS.0028.0015C] No configuration variables template files found for db1."), log);
    }

    @Test
    void groupsKeysByAssetType() throws Throwable {
        Map<String, Properties>[] groups = new Map[1];
        // Each key is split at its first dot into asset type and remaining key, and values are
        // trimmed; a key with no dot is logged and dropped.
        String log = printed(() -> groups[0] = DynamicVariablesHelper.groupProperties(
                props("jdbc.pool.url", "u ", "t.a..b.url", " x", "nodot", "1")));
        assertEquals(Set.of("jdbc", "t"), groups[0].keySet());
        assertEquals(props("pool.url", "u"), groups[0].get("jdbc"));
        assertEquals(props("a..b.url", "x"), groups[0].get("t"));
        assertTrue(log.contains("[ISS.0028.0116W] Property key nodot does not conform"), log);
    }

    @Test
    void formsKeys() {
        // Dots inside the name are doubled, as in the a..b key that groupProperties keeps whole;
        // for type isport the type is left out of the key.
        assertEquals("jdbc.a..b.url", DynamicVariablesHelper.formKey("jdbc", "a.b", "url"));
        assertEquals("p.x", DynamicVariablesHelper.formKey("isport", "p", "x"));
    }

    @Test
    void startedManagerResolvesEnvironmentTokens() throws Exception {
        String text = "jdbc://$env{DV_TEST_HOST}:$env{DV_NONE:5432}/x";
        DynamicVariablesManagerHolder.setDynamicVariablesManager(null);
        // With no manager registered, the text comes back unchanged, tokens included.
        assertEquals(text, DynamicVariablesHelper.replaceDynamicVariable(text));
        // start gets an unset variable, files that do not exist and no processors; it still
        // registers the manager, which the finally block clears for the other tests.
        DynamicVariablesManager m = DynamicVariablesManager.start("DV_UNSET_VARIABLE", new File(dir.toFile(), "p"),
                new File(dir.toFile(), "s"), IDataFactory.create(), new PasswordStoreEncryptor(new byte[16]));
        try {
            assertSame(m, DynamicVariablesManagerHolder.getDynamicVariablesManager());
            // DV_NONE is unset, so its default after the colon, 5432, is used; getDynamicVariables
            // lists only DV_TEST_HOST, the variable actually read from the environment.
            assertEquals("jdbc://db1:5432/x", DynamicVariablesHelper.replaceDynamicVariable(text));
            assertEquals(Map.of("DV_TEST_HOST", "db1"), DynamicVariablesHelper.getDynamicVariables());
        } finally {
            DynamicVariablesManagerHolder.setDynamicVariablesManager(null);
        }
    }

    @Test
    void tokenScanTakesDefaultsAndStopsAtAnUnresolvedToken() {
        EnvironmentVariablesProvider env = new EnvironmentVariablesProvider();
        // The default is everything after the first colon, so NOPE:a:b yields a:b.
        assertEquals("x:a:b/db1", env.replaceDynamicVariable("x:$env{NOPE:a:b}/$env{DV_TEST_HOST}"));
        assertEquals("db1 db1", env.replaceDynamicVariable("$env{DV_TEST_HOST} $env{DV_TEST_HOST}"));
        String stuck = "a $env{NOPE} b $env{DV_TEST_HOST}";
        // An unresolved token with no default stops the scan: the text comes back whole, including
        // the later token that could resolve.
        assertEquals(stuck, env.replaceDynamicVariable(stuck));
    }

    @Test
    void substitutesRequiredValues() throws Exception {
        IData template = IDataFactory.create(new Object[][] {
                {"%NAME%", IDataFactory.create(new Object[][] {{"url", "jdbc:%HOST%"}})}, {"k2", "v%HOST%"}});
        // Placeholders are replaced in keys as well as values, and inside nested documents.
        IData result = DynamicVariablesHelper.substituteRequiredValues(template, props("NAME", "pool1", "HOST", "db"));
        assertEquals("{k2=vdb, pool1={url=jdbc:db}}", new ISMap(result).toMap().toString());

        IData missing = IDataFactory.create(new Object[][] {{"a", "%HOST%x"}});
        DynamicVariablesException e = assertThrows(DynamicVariablesException.class,
                () -> DynamicVariablesHelper.substituteRequiredValues(missing, props("NAME", "n")));
        // The message lists the placeholders that have no value; NAME was supplied, so only HOST
        // is named.
        assertEquals("Required values HOST missing from the properties supplied for configuration.", e.getMessage());

        IData path = IDataFactory.create(new Object[][] {{"dir", "%D%"}});
        // The template is changed in place, so the result is read from path itself; backslashes in
        // the value come out doubled.
        DynamicVariablesHelper.substituteRequiredValues(path, props("D", "C:\\dir\\"));
        assertEquals("C:\\\\dir\\\\", new IDataMap(path).get("dir"));
        // substituteSingleString inserts its value literally: $1 is not read as a group reference,
        // and a backslash stays single.
        assertEquals("ap$1", DynamicVariablesHelper.substituteSingleString("a%P%", "P", "p$1"));
        assertEquals("x\\y", DynamicVariablesHelper.substituteSingleString("%P%", "P", "x\\y"));
    }

    @Test
    void convertsToTheOriginalType() {
        // The text is converted to the type of the second argument, here Integer; an unsupported
        // type yields null.
        assertEquals(Integer.valueOf(42), DynamicVariablesHelper.checkDynamicVariablesType("42", 7));
        assertNull(DynamicVariablesHelper.checkDynamicVariablesType("42", new Object()));
    }

    @Test
    void masksSecrets() {
        Properties raw = props("jdbc.p1.password", "s", "jdbc.p1.url", "u");
        // The value under the password key becomes six asterisks in a new Properties, while raw
        // keeps the secret.
        assertEquals(props("jdbc.p1.password", "******", "jdbc.p1.url", "u"), DynamicVariablesHelper.maskProperties(raw));
        assertEquals("s", raw.getProperty("jdbc.p1.password"));
    }

    @Test
    void savedXMLFileDecodesToTheSameData() throws Exception {
        IData data = IDataFactory.create(new Object[][] {{"a", "1"},
                {"rec", IDataFactory.create(new Object[][] {{"b", "2"}})},
                {"list", new IData[] {IDataFactory.create(new Object[][] {{"c", "3"}})}}});
        // The file first holds other text, so the decode shows that saveXMLFile replaces it.
        File file = write("out.xml", "old");
        DynamicVariablesHelper.saveXMLFile(data, file);
        IData back = new XMLCoder().decodeFromBytes(Files.readAllBytes(file.toPath()));
        // Comparing maps covers the nested record and the array of records as well as the plain
        // value.
        assertEquals(new ISMap(data).toMap(), new ISMap(back).toMap());
    }

    @Test
    void logsToFileAndConsole() throws Throwable {
        String echoed = printed(() -> {
            // With -log both, a message goes to standard output and to configurationvariables.log
            // in the given folder; stop runs in finally so that the logger is stopped even if
            // logging throws.
            DynamicVariablesLogger.init(dir.toFile(), new String[] {"-log", "both"});
            try {
                DynamicVariablesLogger.logInfo(7, "f.cnf", "old", "new", "k");
            } finally {
                DynamicVariablesLogger.stop();
            }
        });
        // Message 7 fills in the file, old value, new value and key in that order.
        String line = "[ISS.0028.0007I] Changed property in f.cnf. Old value: old. New value: new. Configuration variable key: k.";
        assertTrue(echoed.contains(line), echoed);
        assertTrue(Files.readString(dir.resolve("configurationvariables.log")).contains(line));
    }

    @Test
    void processorInfoReadsKnownKeys() throws Throwable {
        ProcessorInfo[] info = new ProcessorInfo[1];
        String log = printed(() -> info[0] = new ProcessorInfo("jdbc",
                IDataFactory.create(new Object[][] {{"className", "a.B"}, {"originEnabled", "TRUE"}, {"foo", "1"}})));
        // The value TRUE, in capitals, is read as true.
        assertTrue(info[0].isOriginEnabled());
        assertTrue(log.contains("[ISS.0028.0048E] Unrecognized processor info parameter key: foo"), log);
        IDataMap back = new IDataMap(info[0].getIData());
        assertEquals("a.B", back.get("className"));
        // The unrecognised key is logged and left out of the data written back.
        assertFalse(back.containsKey("foo"));
    }

    @Test
    void assetInfoReadsBackWhatItWrites() {
        AssetInfo asset = new AssetInfo("a", IDataFactory.create(new Object[][] {{"filter", "*.xml"}}));
        AssetInfo back = new AssetInfo("a", asset.getIData());
        assertEquals("*.xml", back.getFilter());
        // Fields absent from the input stay null after the round trip.
        assertNull(back.getFilePath());
        assertNull(back.getType());
    }

    @Test
    void longPropertyViewIsReadOnlyAndLive() {
        LongProperty p = new LongProperty("k", "n", "N", true, false);
        List<IAssetValueOption<Long>> view = p.getPossibleValues();
        IAssetValueOption<Long> option = new IAssetValueOption<Long>() {};
        p.addPossibleValue(option);
        // The list from getPossibleValues reflects later additions but rejects changes made
        // through it.
        assertEquals(List.of(option), view);
        assertThrows(UnsupportedOperationException.class, () -> view.add(option));
    }

    @Test
    void encryptorRoundTripsAndStoresPasswords() throws Exception {
        PasswordStoreEncryptor enc = new PasswordStoreEncryptor("0123456789abcdef".getBytes());
        String sealed = enc.encryptData("s3cr$t");
        assertTrue(enc.isEncrypted(sealed));
        assertFalse(enc.isEncrypted("s3cr$t"));
        assertEquals("s3cr$t", enc.decryptData(sealed));
        // An encryptor built from other key bytes cannot decrypt the value and throws.
        assertThrows(DynamicVariablesEncryptionException.class,
                () -> new PasswordStoreEncryptor(new byte[16]).decryptData(sealed));

        String handle = enc.createNewHandle("pool", "pw");
        // A new handle starts with the first argument followed by a dot.
        assertTrue(handle.startsWith("pool."));
        enc.updatePasswordInPassMan(handle, "pw");
        // updatePasswordInPassMan stores the password in the OutboundPasswordStore under the given
        // handle.
        assertEquals("pw", OutboundPasswordStore.getStore().retrievePassword(handle).toString());
        DynamicVariablesException e = assertThrows(DynamicVariablesException.class,
                () -> enc.updatePasswordInPassMan("h", ""));
        // An empty password is refused, and the message names the key.
        assertEquals("Password cannot be NULL or empty for key h", e.getMessage());
    }
}
