/*
 * Tests two service helpers: a reversing Base64 subclass of AbstractDbLocalEncryptionHandler,
 * checked for round trip, logged failure and key path, and the port, TLS and HTTP/2 values
 * ConnectorSettings gives with and without a TLS host config.
 */
package com.zentaria.dbutil.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import com.zentaria.dbutil.RecordingLogger;

class ServicesTest {

	/** A caller's reversible encryption: the reversed token in Base64. */
	static class ReversingHandler extends AbstractDbLocalEncryptionHandler {
		ReversingHandler(DbLogger logger) {
			super(logger);
		}

		@Override
		protected String doEncrypt(String token) {
			// Reversing before encoding keeps the text "token" out of the result, and UTF-8
			// carries the ä through: "token-ä" becomes the Base64 of the bytes of "ä-nekot".
			return Base64.getEncoder().encodeToString(new StringBuilder(token).reverse().toString().getBytes(StandardCharsets.UTF_8));
		}

		@Override
		protected String doDecrypt(String encryptedToken) {
			// Undoes doEncrypt in the opposite order; input outside the Base64 alphabet makes the
			// decoder throw IllegalArgumentException.
			return new StringBuilder(new String(Base64.getDecoder().decode(encryptedToken), StandardCharsets.UTF_8)).reverse().toString();
		}
	}

	@Test
	void localTokenEncryption() {
		RecordingLogger logger = new RecordingLogger();
		DbLocalEncryptionHandler handler = new ReversingHandler(logger);
		String encrypted = handler.encrypt("token-ä");
		assertFalse(encrypted.contains("token"));
		assertEquals(Optional.of("token-ä"), handler.decrypt(encrypted));
		assertEquals(List.of(), logger.messages);

		// The space and "!" are not Base64, so doDecrypt throws; the test expects an empty
		// Optional and exactly one warning instead of the exception.
		assertEquals(Optional.empty(), handler.decrypt("not base64!"));
		assertEquals(List.of("warning Could not decrypt the value"), logger.messages);

		Path settings = Path.of("/home/user/.settings");
		// The proxy answers only getSettingsDirName and returns null for every other method.
		DbSystemUtil systemUtil = (DbSystemUtil) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { DbSystemUtil.class },
				(proxy, method, args) -> method.getName().equals("getSettingsDirName") ? settings : null);
		assertEquals(settings.resolve("db/localuser.key"), AbstractDbLocalEncryptionHandler.getEncryptionKeyPath(systemUtil));
	}

	@Test
	void connectorSettingsDefaultsFollowTls() {
		DbWebContainer.ConnectorSettings plain = new DbWebContainer.ConnectorSettings() {
		};
		assertEquals(80, plain.port());
		assertFalse(plain.tlsEnabled());
		assertFalse(plain.supportHttp2());

		// List::of fits the functional interface; only the presence of one host config matters
		// here.
		DbWebContainer.ConnectorSettings.TlsHostConfig host = List::of;
		DbWebContainer.ConnectorSettings secure = new DbWebContainer.ConnectorSettings() {
			@Override
			public List<TlsHostConfig> tlsHostConfigs() {
				return List.of(host);
			}
		};
		assertEquals(443, secure.port());
		assertTrue(secure.tlsEnabled());
		assertTrue(secure.supportHttp2());
	}
}
