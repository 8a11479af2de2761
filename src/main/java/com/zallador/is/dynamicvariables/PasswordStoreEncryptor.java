/*
 * Each encryption uses a fresh 12-byte random IV and a 128-bit GCM tag, so the same text gives
 * different output each time. Decryption reads the IV back from the first 12 decoded bytes. Values
 * that carry the marker are decrypted before they are stored in the password store. New handles
 * are the given prefix plus a random UUID.
 */
package com.zallador.is.dynamicvariables;

import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.wm.passman.PasswordManagerException;
import com.wm.security.OutboundPasswordStore;
import com.wm.util.security.WmSecureString;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps passwords in the outbound password store and encrypts values with AES-GCM under the key
 * it is given. Encrypted text is the marker followed by the Base64 of the IV and the cipher text.
 */
public class PasswordStoreEncryptor implements IDynamicVariablesEncryptor {
    public static final String MARKER = "{AES}";
    private static final String CIPHER = "AES/GCM/NoPadding";
    /**
     * GCM's usual nonce size; decryptData splits the decoded bytes at this same length, so the two
     * must agree.
     */
    private static final int IV_LENGTH = 12;
    /**
     * doFinal appends a 16-byte tag, so the 5-byte "hello" seals to 21 bytes, 33 bytes with the
     * IV, which is 44 Base64 characters after the marker.
     */
    private static final int TAG_BITS = 128;

    private final SecretKeySpec key;
    /**
     * One generator is shared by all calls.
     */
    private final SecureRandom random = new SecureRandom();

    /** @param key an AES key of 16, 24 or 32 bytes */
    public PasswordStoreEncryptor(byte[] key) {
        // SecretKeySpec does not check the length; a wrong-sized key fails later at Cipher.init
        // and comes out as an encryption exception.
        this.key = new SecretKeySpec(key, "AES");
    }

    @Override
    public String encryptData(String data) throws DynamicVariablesEncryptionException {
        byte[] iv = new byte[IV_LENGTH];
        // The IV must be fresh on each call, because a GCM nonce may not repeat under one key.
        random.nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return MARKER + Base64.getEncoder().encodeToString(ByteBuffer.allocate(IV_LENGTH + sealed.length).put(iv).put(sealed).array());
        } catch (GeneralSecurityException e) {
            throw new DynamicVariablesEncryptionException(e);
        }
    }

    @Override
    public String decryptData(String encryptedData) throws DynamicVariablesEncryptionException {
        try {
            // The caller must check isEncrypted first, since the marker's length is cut off
            // unchecked; bad Base64 or fewer than 12 bytes raise IllegalArgumentException, which
            // is wrapped below.
            byte[] all = Base64.getDecoder().decode(encryptedData.substring(MARKER.length()));
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, all, 0, IV_LENGTH));
            // A wrong key or altered text fails the tag check with a GeneralSecurityException
            // instead of returning garbage.
            return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new DynamicVariablesEncryptionException(e);
        }
    }

    @Override
    public boolean isEncrypted(String value) {
        return value != null && value.startsWith(MARKER);
    }

    @Override
    public void updatePasswordInPassMan(String alias, String pwdValue) throws DynamicVariablesException {
        updatePasswordInPassMan(alias, pwdValue, null);
    }

    /** Stores the password, decrypted when it is encrypted, under the alias; the store keeps no description. */
    @Override
    public void updatePasswordInPassMan(String alias, String pwdValue, String description) throws DynamicVariablesException {
        if (isEncrypted(pwdValue)) {
            // Decryption comes first, so an encrypted empty value is also rejected by the check
            // below.
            pwdValue = decryptData(pwdValue);
        }
        if (pwdValue == null || pwdValue.isEmpty()) {
            throw new DynamicVariablesException(DynamicVariablesHelper.getMessage(DynamicVariablesMsgBundle.NEW_PASSWORD_IS_NULL, alias));
        }
        try {
            OutboundPasswordStore.getStore().storePassword(alias, new WmSecureString(pwdValue));
        } catch (PasswordManagerException e) {
            throw new DynamicVariablesException(DynamicVariablesHelper.getMessage(DynamicVariablesMsgBundle.PASSWORD_UPDATE_FAILED, alias, e.getMessage()));
        }
        DynamicVariablesLogger.logInfo(DynamicVariablesMsgBundle.PASSWORD_CHANGED, alias);
    }

    @Override
    public String createNewHandle(String prefix, String clearTextPassword) {
        // With prefix "db.alias" the handle is "db.alias." followed by a random UUID, so the
        // handle is new on every call.
        return prefix + "." + UUID.randomUUID();
    }
}
