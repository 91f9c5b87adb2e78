/*
 * Checks that PasswordHasher hashes char-array passwords and verifies them case-sensitively, and
 * that StoredHash round-trips through its encoded text. The iteration count is carried inside the
 * encoding, so a default hasher can still verify a hash made with a stronger count.
 */
package com.zentaria.dbutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.zentaria.dbutil.PasswordHasher.StoredHash;

class PasswordHasherTest {

	@Test
	void hashesEncodesAndVerifies() {
		PasswordHasher hasher = new PasswordHasher();
		StoredHash hash = hasher.hash("secret".toCharArray());
		assertTrue(hasher.verify("secret".toCharArray(), hash));
		assertFalse(hasher.verify("Secret".toCharArray(), hash));

		String encoded = hash.encode();
		StoredHash decoded = StoredHash.decode(encoded).orElseThrow();
		assertEquals(encoded, decoded.encode());
		assertTrue(hasher.verify("secret".toCharArray(), decoded));
		// decode returns an empty Optional instead of throwing, both for text that is not an
		// encoding at all and when the algorithm name inside is changed.
		assertFalse(StoredHash.decode("secret").isPresent());
		assertFalse(StoredHash.decode(encoded.replace("SHA256", "SHA512")).isPresent());
	}

	@Test
	void iterationsTravelWithTheHash() {
		StoredHash strong = new PasswordHasher(150_000).hash("secret".toCharArray());
		StoredHash decoded = StoredHash.decode(strong.encode()).orElseThrow();
		assertEquals(150_000, decoded.getIterations());
		assertTrue(new PasswordHasher().verify("secret".toCharArray(), decoded));
		// 150,000 iterations is accepted, while 99,999 is rejected by the constructor.
		assertThrows(IllegalArgumentException.class, () -> new PasswordHasher(99_999));
	}
}
