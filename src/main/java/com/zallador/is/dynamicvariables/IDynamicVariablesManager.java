/*
 * Declares what a dynamic variables manager exposes: checking and resolving dynamic variable keys,
 * and reading the original properties, the template properties and the template reader that
 * produced them. The asset, state-property and lookup methods mirror the asset defaults of
 * IDynamicVariablesProcessor, but each takes an extra originId. Failures in those operations are
 * reported through DynamicVariablesConfigException.
 */
package com.zallador.is.dynamicvariables;

import com.zallador.is.dynamicvariables.assets.IAsset;
import com.zallador.is.dynamicvariables.assets.ILookupOption;
import com.zallador.is.dynamicvariables.assets.State;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public interface IDynamicVariablesManager {

    public boolean containsDynamicVariable(String key);

    public String replaceDynamicVariable(String key);

    public Map<String, String> getDynamicVariables();

    public Properties getOriginalProperties();

    public DynamicVariablesTemplateReader getDynamicVariablesTemplateReader();

    public Properties getTemplateProperties();

    public Properties getTemplatePropertiesForOrigin();

    public List<IAsset> listAssets(String originId, String type, State connectionState, Set<String> propertiesList) throws DynamicVariablesConfigException;

    public IAsset describeAsset(String originId, String assetId) throws DynamicVariablesConfigException;

    public boolean enableAsset(String originId, String assetId) throws DynamicVariablesConfigException;

    public boolean disableAsset(String originId, String assetId) throws DynamicVariablesConfigException;

    public boolean updateAsset(String originId, String assetId, Map<String, String> assetProperties) throws DynamicVariablesConfigException;

    public String getAssetStateProperty(String originId, String assetType) throws DynamicVariablesConfigException;

    public List<ILookupOption> lookupValues(String originId, String lookupRef, String lookupQuery, Map<String, String> lookupAttributes) throws DynamicVariablesConfigException;
}
