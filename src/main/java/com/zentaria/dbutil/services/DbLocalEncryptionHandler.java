package com.zentaria.dbutil.services;

import java.util.Optional;

/**
 * Interface specification for local password storage.
 */
public interface DbLocalEncryptionHandler {

	/**
	 * encrypts a plain text token.
	 * @param token the plaintext token.
	 * @return the encrypted cipher text.
	 */
	public String encrypt(String token);
	
	/**
	 * Returns the decrypted token, if possible. If decryption fails, an empty
	 * Optional is returned.
	 * @param cipherText the encrypted token.
	 * @return the decrypted token or an empty Optional.
	 */
	public Optional<String> decrypt(String cipherText);
	
}
