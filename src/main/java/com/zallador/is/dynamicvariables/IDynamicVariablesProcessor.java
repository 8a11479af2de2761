package com.zallador.is.dynamicvariables;

import com.zallador.is.dynamicvariables.assets.IAsset;
import com.zallador.is.dynamicvariables.assets.ILookupOption;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Every asset and lookup method has a default. A processor without assets only needs the template,
 * mapping and process methods.
 */
public interface IDynamicVariablesProcessor {

    /**
     * get all the properties template for the specified processor
     * @return the map of properties for the processor
     */
    public Properties getTemplateProperties();

    /**
     * get the processor type as it will be found in the environment variable
     * @return the processor type
     */
    public String getType();

    /**
     * get the map of the mappings found in the environment variable for the processor type.
     * @return the map contents where the key is the property key and the values is the property value
     */
    public Map<String, String> getTemplatePropertyMappings();

    /**
     * Implements the processor. Receives a set of properties that have already been processed against the dynamic variables
     * @param processProps the properties defined for the processor
     * @throws DynamicVariablesException
     */
    public void process(Properties processProps) throws DynamicVariablesException;

    /**
     * Set the ProcessorInfo attributes.
     * @param processorInfo
     */
    public void setProcessorInfo(ProcessorInfo processorInfo);

    /**
     * Get the ProcessorInfo bean
     * @return The ProcessorInfo bean.
     */
    public ProcessorInfo getProcessorInfo();

    /**
     * If a mapping exists for the attribute name from REST to internal names then return the mapping.  Otherwise just return the
     * attribute name.
     * @param attributeName The attribute name as it comes from the REST request
     * @return The attribute name has been translated to the internal name if a mapping exists, otherwise just returns the input attribute name
     */
    public String translateAttributeFromRestToInternal(String attributeName);

    /**
     * List the available assets for the processor implementation.
     *
     * @return a list of available assets, empty by default
     */
    default public List<? extends IAsset> listAssets() throws DynamicVariablesConfigException {
        // The default is an empty list, not null, so callers can iterate it without a check.
        return Collections.emptyList();
    }

    /**
     * Describe the asset with the given id.
     *
     * @return the asset, null by default
     */
    default public IAsset describeAsset(final String assetId) throws DynamicVariablesConfigException {
        // Callers must handle null, because a processor that does not override this one returns
        // null for every id.
        return null;
    }

    /**
     * List lookup values
     *
     * @param lookupReference reference to the field being looked up
     * @param lookupQuery     the query used to filter the values
     * @param searchAttrs     additional map attributes
     * @return the lookup options, empty by default
     */
    default public List<ILookupOption> lookupValues(final String lookupReference, final String lookupQuery, final Map<String, String> searchAttrs)
            throws DynamicVariablesConfigException {
        return Collections.emptyList();
    }

    /**
     * Enable asset
     */
    default public boolean enableAsset(String assetId) throws UnsupportedOperationException, DynamicVariablesConfigException {
        // The default returns false instead of throwing. Callers see "not changed" even though
        // UnsupportedOperationException is declared.
        return false;
    }

    /**
     * Disable asset
     */
    default public boolean disableAsset(String assetId) throws UnsupportedOperationException, DynamicVariablesConfigException {
        return false;
    }

    /**
     * update asset attributes
     */
    default public boolean updateAsset(String assetId, Map<String, String> updatedAttrMap) throws DynamicVariablesConfigException {
        // Returns false, which means nothing was updated. The attribute map is ignored unless this
        // is overridden.
        return false;
    }

    /**
     * get enable assetInfo attribute property name
     *
     * @return asset property name for enable/disable operation, by default is connectionEnabled
     * @throws UnsupportedOperationException
     */
    default public String getAssetStateProperty(String assetId) throws UnsupportedOperationException {
        // The default ignores assetId, so every asset reports the same state property name.
        return "connectionEnabled";
    }

}
