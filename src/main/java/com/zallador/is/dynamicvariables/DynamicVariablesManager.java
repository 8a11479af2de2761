/*
 * Holds an ordered list of token providers and a map of processors keyed by type. start fills
 * both, publishes the manager to the holder and then runs it. run goes on only when
 * processTemplate succeeds; each group's values then pass through every provider in turn before
 * the group's processor receives them. Asset calls that name a type go straight to that type's
 * processor and fail with a config exception when none is registered. Calls that name only an
 * asset id try the processors in registration order until one answers.
 */
package com.zallador.is.dynamicvariables;

import com.zallador.is.dynamicvariables.assets.IAsset;
import com.zallador.is.dynamicvariables.assets.ILookupOption;
import com.zallador.is.dynamicvariables.assets.State;
import com.zallador.is.dynamicvariables.processors.AbstractDynamicVariablesProcessor;
import com.zallador.is.dynamicvariables.providers.EnvironmentVariablesProvider;
import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Applies the configuration-variable templates: groups their keys by asset type, resolves the
 * providers' tokens in every value and hands each group to the processor of its type. The asset
 * requests go to the processors.
 */
public class DynamicVariablesManager implements IDynamicVariablesManager {
    /**
     * The reader keeps the raw template properties; getOriginalProperties returns them without
     * token resolution.
     */
    private final DynamicVariablesTemplateReader templateReader;
    private final IDynamicVariablesEncryptor encryptor;
    /**
     * Order matters: replaceDynamicVariable feeds each provider the previous one's output, and
     * getDynamicVariables lets a later provider overwrite an earlier one's value for the same
     * name.
     */
    private final List<IDynamicVariablesProvider> providers = new ArrayList<>();
    /**
     * Insertion order decides which processor answers first in the id-based asset calls; putting
     * an existing type replaces that processor but keeps its place in the order.
     */
    private final Map<String, IDynamicVariablesProcessor> processors = new LinkedHashMap<>();

    public DynamicVariablesManager(DynamicVariablesTemplateReader templateReader, IDynamicVariablesEncryptor encryptor) {
        this.templateReader = templateReader;
        this.encryptor = encryptor;
    }

    /**
     * Reads the templates named by the environment variable (else the primary, else the secondary
     * file), sets up a manager with the environment provider and the processors described in
     * processorsConfig (as read from processors.cnf, see addProcessors), makes it the process's
     * manager and runs it.
     */
    public static DynamicVariablesManager start(String envVariable, File primaryFile, File secondaryFile,
            IData processorsConfig, IDynamicVariablesEncryptor encryptor) throws IOException, DynamicVariablesException {
        DynamicVariablesManager manager = new DynamicVariablesManager(
                new DynamicVariablesTemplateReader(envVariable, primaryFile, secondaryFile), encryptor);
        manager.addProvider(new EnvironmentVariablesProvider());
        manager.addProcessors(processorsConfig);
        // The manager is published before run, with its providers and processors already added, so
        // code that resolves variables through the holder during run reaches this manager.
        DynamicVariablesManagerHolder.setDynamicVariablesManager(manager);
        // If run throws, the manager stays set in the holder and the exception reaches the caller.
        manager.run();
        return manager;
    }

    public void addProvider(IDynamicVariablesProvider provider) {
        providers.add(provider);
    }

    /** Registers the processor under its type and gives it this manager's encryptor. */
    public void addProcessor(IDynamicVariablesProcessor processor) {
        // Only subclasses of the abstract base have a setter, so other implementations get no
        // encryptor.
        if (processor instanceof AbstractDynamicVariablesProcessor) {
            ((AbstractDynamicVariablesProcessor) processor).setDynamicVariablesEncryptor(encryptor);
        }
        // The type string is the key used by both run and processorFor.
        processors.put(processor.getType(), processor);
    }

    /**
     * Registers the processors described in the IData (as read from processors.cnf): each entry is
     * a processor name mapped to its ProcessorInfo keys, and its className is instantiated.
     */
    public void addProcessors(IData processorsConfig) {
        IDataCursor c = processorsConfig.getCursor();
        while (c.next()) {
            ProcessorInfo info = new ProcessorInfo(c.getKey(), (IData) c.getValue());
            try {
                // A missing class, an inaccessible or missing no-arg constructor, or a class that
                // does not implement the interface is logged, and that entry is skipped while the
                // rest still register.
                IDynamicVariablesProcessor processor = (IDynamicVariablesProcessor) Class.forName(info.getClassName())
                        .getDeclaredConstructor().newInstance();
                // The info is attached before registration, so getType can already see it.
                processor.setProcessorInfo(info);
                addProcessor(processor);
            } catch (ReflectiveOperationException | RuntimeException e) {
                DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.IS_PROCESSOR_CNF_READING_ERROR, e);
            }
        }
        // The cursor is released only after every entry has been visited.
        c.destroy();
    }

    /** Hands each asset type's template properties, with their tokens resolved, to its processor. */
    public void run() throws DynamicVariablesException {
        // When processTemplate reports false, no group is handed on and no exception is raised.
        if (!templateReader.processTemplate()) {
            return;
        }
        for (Map.Entry<String, Properties> group : DynamicVariablesHelper.groupProperties(templateReader.getProperties()).entrySet()) {
            IDynamicVariablesProcessor processor = processors.get(group.getKey());
            // A type with no registered processor is logged and skipped, and the remaining groups
            // still run.
            if (processor == null) {
                DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.NO_MATCHING_PROCESSOR_FOR_TYPE, group.getKey());
                continue;
            }
            // The resolved values go into a new Properties, so the group's entries keep their raw
            // text.
            Properties props = new Properties();
            for (String key : group.getValue().stringPropertyNames()) {
                props.setProperty(key, replaceDynamicVariable(group.getValue().getProperty(key)));
            }
            // An exception from process ends run, so groups not yet visited are never handed on.
            processor.process(props);
        }
    }

    @Override
    public boolean containsDynamicVariable(String key) {
        for (IDynamicVariablesProvider provider : providers) {
            // Only the prefix is tested, not a closing brace, so "jdbc:$env{HOST" counts as
            // containing a variable; a null key throws NullPointerException.
            if (key.contains(provider.getDynamicVariablePrefix())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String replaceDynamicVariable(String key) {
        // With no providers the text comes back unchanged; otherwise each provider replaces only
        // its own tokens in the result of the one before it.
        String value = key;
        for (IDynamicVariablesProvider provider : providers) {
            value = provider.replaceDynamicVariable(value);
        }
        return value;
    }

    @Override
    public Map<String, String> getDynamicVariables() {
        // A new map on each call, built in provider order, so on a duplicate name the last
        // provider's value is kept.
        Map<String, String> all = new HashMap<>();
        for (IDynamicVariablesProvider provider : providers) {
            all.putAll(provider.getDynamicVariables());
        }
        return all;
    }

    @Override
    public Properties getOriginalProperties() {
        return templateReader.getProperties();
    }

    @Override
    public DynamicVariablesTemplateReader getDynamicVariablesTemplateReader() {
        return templateReader;
    }

    @Override
    public Properties getTemplateProperties() {
        return templateProperties(false);
    }

    @Override
    public Properties getTemplatePropertiesForOrigin() {
        return templateProperties(true);
    }

    /** The processors' template properties together; for origin, only origin-enabled processors'. */
    private Properties templateProperties(boolean forOrigin) {
        Properties all = new Properties();
        for (IDynamicVariablesProcessor processor : processors.values()) {
            // When forOrigin is set, processors without ProcessorInfo (those added through
            // addProcessor alone) are left out; on duplicate keys the processor registered last
            // wins.
            if (!forOrigin || (processor.getProcessorInfo() != null && processor.getProcessorInfo().isOriginEnabled())) {
                all.putAll(processor.getTemplateProperties());
            }
        }
        return all;
    }

    /**
     * A shared lookup for the type-addressed calls; an unknown type becomes a config exception
     * with the bundle's message.
     */
    private IDynamicVariablesProcessor processorFor(String type) throws DynamicVariablesConfigException {
        IDynamicVariablesProcessor processor = processors.get(type);
        if (processor == null) {
            throw new DynamicVariablesConfigException(DynamicVariablesHelper.getMessage(DynamicVariablesMsgBundle.NO_MATCHING_PROCESSOR_FOR_TYPE, type));
        }
        return processor;
    }

    @Override
    public List<IAsset> listAssets(String originId, String type, State connectionState, Set<String> propertiesList)
            throws DynamicVariablesConfigException {
        // The listing is copied into a new ArrayList before it is returned.
        return new ArrayList<>(processorFor(type).listAssets());
    }

    @Override
    public IAsset describeAsset(String originId, String assetId) throws DynamicVariablesConfigException {
        // The first processor in registration order that returns a non-null asset wins; null means
        // no processor knows the id.
        for (IDynamicVariablesProcessor processor : processors.values()) {
            IAsset asset = processor.describeAsset(assetId);
            if (asset != null) {
                return asset;
            }
        }
        return null;
    }

    @Override
    public boolean enableAsset(String originId, String assetId) throws DynamicVariablesConfigException {
        for (IDynamicVariablesProcessor processor : processors.values()) {
            // The search stops at the first processor that reports true; false means none accepted
            // the id.
            if (processor.enableAsset(assetId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean disableAsset(String originId, String assetId) throws DynamicVariablesConfigException {
        for (IDynamicVariablesProcessor processor : processors.values()) {
            // As with enable, the first processor that reports true ends the search.
            if (processor.disableAsset(assetId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean updateAsset(String originId, String assetId, Map<String, String> assetProperties)
            throws DynamicVariablesConfigException {
        // The properties map goes unchanged to each processor tried until one reports true.
        for (IDynamicVariablesProcessor processor : processors.values()) {
            if (processor.updateAsset(assetId, assetProperties)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getAssetStateProperty(String originId, String assetType) throws DynamicVariablesConfigException {
        // The type picks the processor and is also passed on, since a processor may serve the
        // question for its own type.
        return processorFor(assetType).getAssetStateProperty(assetType);
    }

    @Override
    public List<ILookupOption> lookupValues(String originId, String lookupRef, String lookupQuery,
            Map<String, String> lookupAttributes) throws DynamicVariablesConfigException {
        List<ILookupOption> options = new ArrayList<>();
        // Unlike the id-based calls, every processor is asked, and the options are joined in
        // registration order.
        for (IDynamicVariablesProcessor processor : processors.values()) {
            options.addAll(processor.lookupValues(lookupRef, lookupQuery, lookupAttributes));
        }
        return options;
    }
}
