package com.zentaria.dbutil.services;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public interface DbWebContainer {

	public interface ConnectorHandle {
	}

	public interface ConnectorStatus {
		boolean isAvailable();

		int port();
	}

	public interface ConnectorSettings {
		public interface TlsHostConfig {

			public interface Certificate {

				/**
				 * Configures the keystore for a PEM-encoded certificate +
				 * private key file.
				 */
				public interface PemFilesStore {
					String keyPassword();
					Path certificateFile();
					default Optional<Path> chainFile() {
						return Optional.empty();
					}
					default Optional<Path> keyFile() {
						return Optional.empty();
					}
				}

				/**
				 * Configures a keystore in the PKCS12 format.
				 */
				public interface Pkcs12Store {
					/**
					 * These constants are standard Java KeyStore type names, usable with
					 * KeyStore.getInstance.
					 */
					public static final String KEYSTORE_TYPE = "PKCS12";
					String keyPassword();
					String keystorePassword();
					Path keystoreFile();
					default Optional<String> keyAlias() {
						return Optional.empty();
					}
				}

				/**
				 * Configures the Windows operating-system certificate store.
				 */
				public interface WindowsMyStore {
					public static final String KEYSTORE_TYPE = "Windows-MY";
					String keyAlias();
				}

				/**
				 * Configures the macOS keychain store.
				 */
				public interface MacOsKeychainStore {
					public static final String KEYSTORE_TYPE = "KeychainStore";
					String keyAlias();
				}

				/**
				 * All four store accessors default to empty, so an implementation overrides the
				 * ones it supplies. Nothing here requires exactly one to be present.
				 */
				default Optional<PemFilesStore> pemFilesStore() {
					return Optional.empty();
				}

				default Optional<Pkcs12Store> pkcs12Store() {
					return Optional.empty();
				}

				default Optional<WindowsMyStore> windowsMyStore() {
					return Optional.empty();
				}

				default Optional<MacOsKeychainStore> macOsKeychainStore() {
					return Optional.empty();
				}

			}

			/**
			 * The compatibility level for the client browsers
			 */
			public enum ClientCompatibility {
				MODERN,
				INTERMEDIATE
			}

			/**
			 * The {@link ClientCompatibility} level.
			 */
			default ClientCompatibility clientCompatibility() {
				// MODERN is used unless overridden.
				return ClientCompatibility.MODERN;
			}

			/**
			 * The host name this connector will be bound to and the client browsers will
			 * connect to.
			 */
			default Optional<String> hostName() {
				return Optional.empty();
			}

			List<Certificate> certificates();
		}

		public static final int DEFAULT_HTTP_PORT = 80;
		public static final int DEFAULT_HTTPS_PORT = 443;

		/**
		 * Port on which the connector listens. Defaults to 80 for
		 * non-secure connection and 443 for secure connection.
		 */
		default int port() {
			// The default port follows tlsEnabled, which follows tlsHostConfigs. Overriding only
			// tlsHostConfigs with a non-empty list moves the default from 80 to 443.
			return this.tlsEnabled() ? DEFAULT_HTTPS_PORT : DEFAULT_HTTP_PORT;
		}

		/**
		 * The interface address the connector is bound to.
		 */
		default Optional<String> address() {
			return Optional.empty();
		}

		/**
		 * Indicates whether TLS/SSL is enabled.
		 * Defaults to <code>true</code> if {@link #tlsHostConfigs()} is not empty.
		 */
		default boolean tlsEnabled() {
			// An empty list means TLS is off, unless this method is overridden.
			return !this.tlsHostConfigs().isEmpty();
		}

		/**
		 * TLS Host Configuration
		 */
		default List<TlsHostConfig> tlsHostConfigs() {
			return Collections.emptyList();
		}

		/**
		 * Defines whether the HTTP/2 will be enabled.
		 * Defaults to tlsEnabled()
		 */
		default boolean supportHttp2() {
			// Because this follows tlsEnabled, supplying TLS host configs also turns on HTTP/2
			// unless this method is overridden.
			return tlsEnabled();
		}
	}

	Optional<Integer> getFirstListeningPort();

	ConnectorHandle addConnector(ConnectorSettings settings);

	void removeConnector(ConnectorHandle handle);

	ConnectorHandle updateConnector(ConnectorHandle handle, ConnectorSettings settings);

	ConnectorStatus getConnectorStatus(ConnectorHandle handle);

	void refreshConnector(ConnectorHandle handle);

}
