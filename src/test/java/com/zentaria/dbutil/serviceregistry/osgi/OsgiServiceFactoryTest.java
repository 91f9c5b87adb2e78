/*
 * Starts one OSGi framework for the whole class and gives its BundleContext to ServiceRegistry.
 * The tests check that services are registered and ranked, tracked across property changes and
 * proxied by rank. They also check that a resolved bundle declaring a service gets started and
 * that a bundle class yields its context. The framework and storage are shared, so each test
 * unregisters what it registers, and the lazy-start test relies on no Greeter remaining.
 */
package com.zentaria.dbutil.serviceregistry.osgi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.FrameworkWiring;

import com.zentaria.dbutil.serviceregistry.ServiceRegistry;

/** The registry inside OSGi: a non-null BundleContext dispatches to OsgiServiceFactory, here on Felix. */
class OsgiServiceFactoryTest {

	public interface Greeter {
		String greet();
	}

	/**
	 * Kept apart from Greeter so that the lazily started bundle's service never shows up in the
	 * Greeter lookups.
	 */
	public interface LazyGreeter {
		String greet();
	}

	/** Activator of the bundle that provides LazyGreeter once it is started. */
	public static class LazyActivator implements BundleActivator {
		@Override
		public void start(BundleContext bundleContext) {
			bundleContext.registerService(LazyGreeter.class, () -> "started lazily", null);
		}

		@Override
		public void stop(BundleContext bundleContext) {
		}
	}

	/** Loaded from a bundle of its own by getBundleContext's test. */
	public static class Probe {
	}

	/**
	 * Because it is static, one directory serves the whole class, holding both the framework
	 * storage and the jars built by install.
	 */
	@TempDir
	static Path storage;
	static Framework framework;
	static BundleContext context;

	@BeforeAll
	static void startFramework() throws Exception {
		// Takes the first FrameworkFactory found by ServiceLoader. Storage is wiped on first init,
		// and the system bundle exports the test's package so that installed bundles can import
		// LazyActivator and the interfaces.
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(Map.of(
				Constants.FRAMEWORK_STORAGE, storage.resolve("felix").toString(),
				Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT,
				Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, OsgiServiceFactoryTest.class.getPackageName()));
		framework.start();
		context = framework.getBundleContext();
	}

	@AfterAll
	static void stopFramework() throws Exception {
		framework.stop();
		// Waits up to ten seconds for the framework to finish stopping.
		framework.waitForStop(10_000);
	}

	private static ServiceRegistry.Registration<Greeter> register(String text, int ranking, String lang) {
		Greeter greeter = () -> text;
		return ServiceRegistry.registerService(context, Greeter.class, greeter, Map.of("service.ranking", ranking, "lang", lang));
	}

	/**
	 * Writes a jar whose manifest has Bundle-ManifestVersion 2, the given symbolic name and any
	 * extra headers. When content is given, the jar also holds that one class file, copied from
	 * the test class path under its package path. The bundle is installed from the jar's file URI,
	 * which does not start it.
	 */
	private static Bundle install(String name, Map<String, String> headers, Class<?> content) throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue(Constants.BUNDLE_MANIFESTVERSION, "2");
		manifest.getMainAttributes().putValue(Constants.BUNDLE_SYMBOLICNAME, name);
		headers.forEach(manifest.getMainAttributes()::putValue);
		Path jar = storage.resolve(name + ".jar");
		try (OutputStream out = Files.newOutputStream(jar); JarOutputStream jarOut = new JarOutputStream(out, manifest)) {
			if (content != null) {
				String entry = content.getName().replace('.', '/') + ".class";
				jarOut.putNextEntry(new JarEntry(entry));
				try (InputStream in = content.getClassLoader().getResourceAsStream(entry)) {
					in.transferTo(jarOut);
				}
			}
		}
		return context.installBundle(jar.toUri().toString());
	}

	/**
	 * Calls each service and keeps the order of the given collection.
	 */
	private static List<String> texts(java.util.Collection<ServiceRegistry.ServiceRef<Greeter>> references) {
		return references.stream().map(reference -> reference.getService().greet()).collect(Collectors.toList());
	}

	@Test
	void registersAndLooksUpByRankingAndFilter() {
		var de = register("hallo", 5, "de");
		var en = register("hello", 10, "en");
		var fr = register("salut", 10, "fr");

		assertEquals("hello", ServiceRegistry.getServiceReference(context, Greeter.class).getService().greet());
		// References are listed by descending ranking. en and fr tie at 10 and come out in
		// registration order.
		assertEquals(List.of("hello", "salut", "hallo"), texts(ServiceRegistry.listServiceReferences(context, Greeter.class)));
		var german = ServiceRegistry.getUniqueServiceReference(context, Greeter.class, ServiceRegistry.createFilter("(lang=de)"));
		assertEquals("hallo", german.getService().greet());
		assertEquals("de", german.getProperties().get("lang"));
		german.ungetService();
		assertEquals("salut", ServiceRegistry.getFirstServiceReference(context, Greeter.class,
				ServiceRegistry.createFilter("(lang=fr)")).getService().greet());
		// Two services carry ranking 10, so a unique lookup by that filter fails.
		assertThrows(IllegalStateException.class, () -> ServiceRegistry.getUniqueServiceReference(context, Greeter.class,
				ServiceRegistry.createFilter("(service.ranking=10)")));

		en.unregister();
		assertEquals(List.of("salut", "hallo"), texts(ServiceRegistry.listServiceReferences(context, Greeter.class)));
		de.unregister();
		fr.unregister();
		// Nothing is left registered, which the lazy-start test depends on.
		assertEquals(List.of(), ServiceRegistry.listServiceReferences(context, Greeter.class));
	}

	@Test
	void tracksServicesAndReplaysPropertyChanges() {
		List<String> events = new ArrayList<>();
		var tracked = ServiceRegistry.trackService(context, Greeter.class,
				(greeter, props) -> { events.add("added " + props.get("lang")); return props.get("lang") + ":" + greeter.greet(); },
				(text, props) -> events.add("removed " + props.get("lang") + " " + text));
		var de = register("hallo", 5, "de");
		Greeter english = () -> "hello";
		// Registered through the framework directly so that its properties can be changed below
		// with setProperties.
		ServiceRegistration<Greeter> en = context.registerService(Greeter.class, english,
				new Hashtable<>(Map.of("service.ranking", 10, "lang", "en")));
		assertEquals(List.of("added de", "added en"), events);
		assertEquals(List.of("en:hello", "de:hallo"), List.copyOf(tracked.getTrackedServices()));

		en.setProperties(new Hashtable<>(Map.of("service.ranking", 10, "lang", "en-GB")));
		// A property change is replayed as a removal with the old properties, followed by an
		// addition with the new ones.
		assertEquals(List.of("removed en en:hello", "added en-GB"), events.subList(2, 4));
		assertEquals("en-GB:hello", tracked.getService());
		de.unregister();
		assertEquals("removed de de:hallo", events.get(4));
		tracked.close();
		// Closing reports the remaining service as removed. en is unregistered only afterward, so
		// no event follows.
		assertEquals(List.of("removed en-GB en-GB:hello"), events.subList(5, events.size()));
		en.unregister();
	}

	@Test
	void proxyFollowsTheHighestRankedServiceUntilReleased() {
		var de = register("hallo", 5, "de");
		var en = register("hello", 10, "en");
		Greeter proxy = ServiceRegistry.getService(context, Greeter.class);
		assertEquals("hello", proxy.greet());
		en.unregister();
		assertEquals("hallo", proxy.greet());
		ServiceRegistry.release(proxy);
		// After release the proxy throws, even though de is still registered.
		assertThrows(IllegalStateException.class, proxy::greet);
		de.unregister();
	}

	@Test
	void proxyStartsAProvidingBundleThroughReacquire() throws Exception {
		// No Greeter is registered at this point, so a fresh proxy's call fails.
		assertThrows(IllegalStateException.class, ServiceRegistry.getService(context, Greeter.class)::greet);

		// The bundle has no classes of its own. It imports the test package to reach
		// LazyActivator, and its Provide-Capability header declares an osgi.service capability
		// whose objectClass is LazyGreeter's name.
		Bundle provider = install("lazy.provider", Map.of(
				Constants.IMPORT_PACKAGE, OsgiServiceFactoryTest.class.getPackageName(),
				Constants.BUNDLE_ACTIVATOR, LazyActivator.class.getName(),
				Constants.PROVIDE_CAPABILITY, "osgi.service;objectClass:List<String>=" + LazyGreeter.class.getCanonicalName()), null);
		// The bundle is resolved but not started, so LazyGreeter is not yet registered.
		assertTrue(framework.adapt(FrameworkWiring.class).resolveBundles(List.of(provider)));
		assertEquals(Bundle.RESOLVED, provider.getState());

		LazyGreeter proxy = ServiceRegistry.getService(context, LazyGreeter.class);
		// The proxy's call leaves the bundle ACTIVE and is answered by the service its activator
		// registers.
		assertEquals("started lazily", proxy.greet());
		assertEquals(Bundle.ACTIVE, provider.getState());
		ServiceRegistry.release(proxy);
	}

	@Test
	void bundleContextOfAClassFromABundle() throws Exception {
		// The test class comes from the test class path, not from a bundle, so there is no
		// context.
		assertNull(ServiceRegistry.getBundleContext(OsgiServiceFactoryTest.class));

		Bundle bundle = install("probe", Map.of(), Probe.class);
		Class<?> probe = bundle.loadClass(Probe.class.getName());
		assertSame(bundle, ServiceRegistry.getBundleContext(probe).getBundle());
		// Looking up the context leaves the bundle ACTIVE.
		assertEquals(Bundle.ACTIVE, bundle.getState());
	}
}
