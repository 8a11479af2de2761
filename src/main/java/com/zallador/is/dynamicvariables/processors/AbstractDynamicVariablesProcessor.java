package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariable;
import com.zallador.is.dynamicvariables.DynamicVariablesConfig;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.dynamicvariables.DynamicVariablesLogger;
import com.zallador.is.dynamicvariables.IDynamicVariablesEncryptor;
import com.zallador.is.dynamicvariables.IDynamicVariablesProcessor;
import com.zallador.is.dynamicvariables.ProcessorInfo;
import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.coder.XMLCoder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Base for processors: resolves and decrypts values, reads IData-XML templates and gives new
 * records their password handles.
 */
public abstract class AbstractDynamicVariablesProcessor implements IDynamicVariablesProcessor {
    protected IDynamicVariablesEncryptor dynamicVariablesEncryptor;
    private ProcessorInfo processorInfo;

    public void setDynamicVariablesEncryptor(IDynamicVariablesEncryptor dynamicVariablesEncryptor) {
        this.dynamicVariablesEncryptor = dynamicVariablesEncryptor;
    }

    @Override
    public void setProcessorInfo(ProcessorInfo processorInfo) {
        this.processorInfo = processorInfo;
    }

    @Override
    public ProcessorInfo getProcessorInfo() {
        return processorInfo;
    }

    /**
     * Property keys whose values are passwords, each mapped to the record field that holds the
     * password's handle. Empty unless overridden.
     */
    protected Properties getPasswordFields() {
        return new Properties();
    }

    /** The value with its variables resolved, and decrypted when it is encrypted. */
    protected DynamicVariable processVariable(String rawValue) throws DynamicVariablesException {
        String value = DynamicVariablesHelper.replaceDynamicVariable(rawValue);
        if (dynamicVariablesEncryptor != null && dynamicVariablesEncryptor.isEncrypted(value)) {
            value = dynamicVariablesEncryptor.decryptData(value);
        }
        return new DynamicVariable(value);
    }

    /** The whole IData-XML template file; nested records come back as Values. */
    protected IData getXMLDataTemplate(String templateFileName) throws DynamicVariablesException {
        try {
            return new XMLCoder().decodeFromBytes(Files.readAllBytes(Paths.get(templateFileName)));
        } catch (IOException e) {
            throw new DynamicVariablesException(e);
        }
    }

    /** The first record of the config's template file, read anew on every call. */
    protected IData getTemplateRecordData(DynamicVariablesConfig config) throws DynamicVariablesException {
        IDataCursor c = getXMLDataTemplate(config.getTemplateFileName()).getCursor();
        IData record = c.first() ? (IData) c.getValue() : null;
        c.destroy();
        return record;
    }

    /** Gives the new record a fresh password handle and stores its password under it. */
    protected void setPasswordHandle(IData record, String recordKey, String passwordHandleKey, Properties props)
            throws DynamicVariablesException {
        setHandle(record, recordKey, passwordHandleKey, props);
    }

    /** Gives the new record a fresh passphrase handle and stores its passphrase under it. */
    protected void setPassPhraseHandle(IData record, String recordKey, String passPhrase, Properties props)
            throws DynamicVariablesException {
        setHandle(record, recordKey, passPhrase, props);
    }

    private void setHandle(IData record, String recordKey, String handleField, Properties props)
            throws DynamicVariablesException {
        String secret = null;
        Properties fields = getPasswordFields();
        for (String key : fields.stringPropertyNames()) {
            if (handleField.equals(fields.getProperty(key))) {
                secret = props.getProperty(key);
            }
        }
        IDataCursor c = record.getCursor();
        DynamicVariablesLogger.logInfo(DynamicVariablesMsgBundle.MISSING_PASSWORD_HANDLE, IDataUtil.get(c, handleField));
        String handle = dynamicVariablesEncryptor.createNewHandle(recordKey, secret);
        IDataUtil.put(c, handleField, handle);
        c.destroy();
        if (secret != null) {
            dynamicVariablesEncryptor.updatePasswordInPassMan(handle, secret);
        }
    }
}
