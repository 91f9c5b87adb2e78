package com.zentaria.dbutil.services;

import java.nio.file.Path;
import java.util.Optional;

/**
 * Generic implementation of the DbLocalEncryptionHandler interface. Only
 * the basic encryption algorithm has to be implemented.
 */
public abstract class AbstractDbLocalEncryptionHandler
		implements DbLocalEncryptionHandler {

	private final DbLogger dbLogger;

	protected AbstractDbLocalEncryptionHandler(DbLogger dbLogger) {
		this.dbLogger = dbLogger;
	}

	@Override
	public String encrypt(String token) {
		return doEncrypt(token);
	}

	@Override
	public Optional<String> decrypt(String encryptedToken) {
		Optional<String> result;
		try {
			String token = doDecrypt(encryptedToken);
			result = Optional.of(token);
		} catch (RuntimeException e) {
			dbLogger.warning("Could not decrypt the value", e);
			result = Optional.empty();
		}
		return result;
	}

	/**
	 * workhorse routine for encrypting the token.
	 */
	protected abstract String doEncrypt(String token);
	
	/**
	 * workhorse routine for decoding the encrypted token.
	 */
	protected abstract String doDecrypt(String encryptedToken);


	public static Path getEncryptionKeyPath(DbSystemUtil systemUtil) {
		// The key file is db/localuser.key under the settings directory.
		return systemUtil.getSettingsDirName().resolve("db").resolve("localuser.key");
	}

	
}
