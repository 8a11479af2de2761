package com.zallador.is.dynamicvariables;

/**
 * decryptData is expected to reverse encryptData. createNewHandle may use the clear text only to
 * make the alias unique, and returns the alias rather than the password.
 */
public interface IDynamicVariablesEncryptor {

    /**
     * Encrypt and encode data
     * @param data The data to encrypt.
     * @return The encrypted data.
     */
    public String encryptData(String data) throws DynamicVariablesEncryptionException;

    /**
     * Check in the Password Handler Server if the alias exists, if it does update or otherwise create it with the corresponding password
     *
     * @param 	alias		alias
     * @param	pwdValue	password
     */
    public void updatePasswordInPassMan(String alias, String pwdValue) throws DynamicVariablesException;

    /**
     * Check in the Password Handler Server if the alias exists, if it does update or otherwise create it with the corresponding password
     *
     * @param 	alias		 alias
     * @param	pwdValue	 password
     * @param	description	 description
     */
    public void updatePasswordInPassMan(String alias, String pwdValue, String description) throws DynamicVariablesException;


    /**
     * Method to generate a new handle for a password alias that starts with the specified prefix
     * @param prefix String that will be used at the beginning of the generated alias
     * @param clearTextPassword String which represents the clear text password that can be used by a custom encryptor to generate a unique alias
     * @return String which represents the generated password alias.
     */
    public String createNewHandle(String prefix, String clearTextPassword);

    /**
     * Method to check if the incoming value is encrypted.
     * @param value  String which is the input string that will be checked if it is decrypt-able.
     * @return true if the value is encrypted, false otherwise
     */
    public boolean isEncrypted(String value) throws DynamicVariablesEncryptionException;

    /** 
     * Decrypt data that was encrypted.
     * @param encryptedData Encrypted data.
     * @return The decrypted data back to the source.
     */
    public String decryptData(String encryptedData) throws DynamicVariablesEncryptionException;
}
