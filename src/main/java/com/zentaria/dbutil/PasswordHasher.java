package com.zentaria.dbutil;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Base64.Decoder;
import java.util.Base64.Encoder;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Password hasher uses Password-Based Key Derivation Function 2 (PBKDF2).
 * <p>
 * PBKDF2 Hashing uses a salt to safely store passwords and hides against most rainbow table attacks (an attack that pre-computes hashes and then does a reverse lookup of the hashed value).
 * It also builds in resistance against brute force attacks (throttles an attack that tries a list of values (such as a dictionary) in an attempt to discover the correct value) with the iterations argument.
 * Specifically, it makes it so each hash takes an intentional amount of computing power to complete, therefore slowing down an attack significantly.
 */
public class PasswordHasher
{
   /**
    * Secure random provides a cryptographically strong pseudo-random number generator.
    */
   private static final SecureRandom random = new SecureRandom();

   /**
    * Salt should be chosen arbitrarily for each password. The salt is public and is stored along with the password.
    */
   private static final int SALT_BITS = 128;

   /**
    * To perform a PBKDF2 hash, one needs a cryptographic hash function such as SHA256 along with a PBKDF2_WITH prefix to produce the PBKDF2WithHmacSHA256 hash function name constant.
    */
   private static final String ALGORITHM = "PBKDF2WithHmacSHA256";

   /**
    * The output key length is the key length of the algorithm.
    */
   private static final int KEY_BITS = 256;

   /**
    * This minimum has six digits, and ENCODED_PATTERN requires at least six, so every count the
    * constructor accepts survives encode and decode.
    */
   private static final int DEFAULT_ITERATIONS = 100_000;

   /**
    * Format for encoded PBKDF2 password hash (algotithm, iterations, salt, digest)
    */
   private static final String FORMAT = "%s$%d$%s$%s";

   /**
    * Pattern for encoded PBKDF2 password hash (algotithm, iterations, salt, digest).
    */
   private static final Pattern ENCODED_PATTERN = Pattern.compile("([^\\$]+)\\$(\\d{6}\\d*)\\$(.{22})\\$(.{43})");

   /**
    * The number of iterations is the amount of intentional work the algorithm with have to do in order to compute the hash.
    * Think of it this way: if the guess & check approach  (brute-force) of discovering the correct password was a footrace,
    * the iterations would add hurdles to the run, and the less hurdle you need to jump, the faster you get to the finish (just like the brute-force algorithm, where the less iterations you need to run, the faster the algorithm finishes).
    */
   private final int iterations;

   public PasswordHasher()
   {
      this(DEFAULT_ITERATIONS);
   }

   /**
    * Counts below the default are rejected; higher counts are stored in each hash, so verify
    * recomputes with whatever count the hash was made with.
    */
   public PasswordHasher(int iterations)
   {
      // Make sure that the user-provided iteration count is at least as big as the default one.
      if (iterations < DEFAULT_ITERATIONS)
      {
         throw new IllegalArgumentException("Internal error. The provided iteration count is lower than the current default iteration count.");
      }
      this.iterations = iterations;
   }

   /**
    * Calculate PBKDF2 password hash
    * @param password password
    * @return hash
    */
   public StoredHash hash(char[] password)
   {
      // 128 bits gives a 16-byte salt, freshly drawn for each hash.
      byte[] salt = new byte[SALT_BITS / 8];
      random.nextBytes(salt);

      byte[] hash = deriveKey(password, salt, iterations);

      return new StoredHash(ALGORITHM, iterations, salt, hash);
   }

   /**
    * Verify password against hash using constant-time compare.
    * @param password password
    * @param storedHash hash
    * @return true if password matches hash
    */
   public boolean verify(char[] password, StoredHash storedHash)
   {
      // The salt and iterations stored with the hash are used, not this instance's count.
      byte[] hash = deriveKey(password, storedHash.getSalt(), storedHash.getIterations());

      byte[] stored = storedHash.getHash();
      // Only the length is revealed early; the contents are compared in full below.
      if (hash.length != stored.length) return false;

      // Compare hashes in constant time. The password is equal only if all
      // bytes in both hash arrays are equal. This approach should prevent
      // timing attacks.
      int diff = 0;
      for (int i = 0; i < stored.length; i++)
      {
         diff = diff | (hash[i] ^ stored[i]);
      }

      return diff == 0;
   }

   private static byte[] deriveKey(char[] password, byte[] salt, int iterations)
   {
      // The spec is built before the array is cleared, and the key is derived from the spec, so
      // clearing here does not change the result.
      PBEKeySpec keySpec = new PBEKeySpec(password, salt, iterations, KEY_BITS);
      Arrays.fill(password, '\0');
      try
      {
         SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(ALGORITHM);
         SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);

         return secretKey.getEncoded();
      }
      catch (NoSuchAlgorithmException | InvalidKeySpecException e)
      {
         throw new IllegalStateException("Internal error. Failed to compute hash.", e);
      }
   }

   /**
    * Representation of password hash, algortithm, iterations, salt and digest.
    */
   public static class StoredHash
   {
      private final String algorithm;
      private final int iterations;
      private final byte[] salt;
      private final byte[] hash;

      /**
       * The arrays are copied in and copied out by the getters, so callers cannot change a
       * StoredHash after it is created.
       */
      private StoredHash(String algorithm, int iterations, byte[] salt, byte[] hash)
      {
         this.algorithm = Objects.requireNonNull(algorithm, "algorithm");
         this.iterations = iterations;
         this.salt = Objects.requireNonNull(salt, "salt").clone();
         this.hash = Objects.requireNonNull(hash, "hash").clone();
      }

      public String getAlgorithm()
      {
         return algorithm;
      }

      public int getIterations()
      {
         return iterations;
      }

      public byte[] getSalt()
      {
         return salt.clone();
      }

      public byte[] getHash()
      {
         return hash.clone();
      }

      public String encode()
      {
         Encoder enc = Base64.getEncoder().withoutPadding();
         String encodedSalt = enc.encodeToString(salt);
         String encodedHash = enc.encodeToString(hash);

         // Produces algorithm$iterations$salt$hash, for example PBKDF2WithHmacSHA256$100000$<22
         // chars>$<43 chars>.
         return String.format(FORMAT, ALGORITHM, iterations, encodedSalt, encodedHash);
      }

      /**
       * Returns empty when the format or algorithm does not match; otherwise it returns the parts
       * exactly as encoded.
       */
      public static Optional<StoredHash> decode(String encodedHash)
      {
         Matcher matcher = ENCODED_PATTERN.matcher(encodedHash);

         if (!matcher.matches()) return Optional.empty();

         String algorithm = matcher.group(1);
         if (!ALGORITHM.equals(algorithm)) return Optional.empty();

         int iterations = Integer.parseInt(matcher.group(2));
         // The basic decoder accepts the unpadded text that encode produces.
         Decoder dec = Base64.getDecoder();
         byte[] salt = dec.decode(matcher.group(3));
         byte[] hash = dec.decode(matcher.group(4));

         return Optional.of(new StoredHash(algorithm, iterations, salt, hash));
      }
   }
}
