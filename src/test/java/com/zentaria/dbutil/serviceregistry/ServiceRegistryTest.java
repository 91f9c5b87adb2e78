/*
 * Exercises ServiceRegistry with a null BundleContext. It covers registration with ranking and
 * lang properties, ranked and filtered lookups, a tracker whose adder's return value is handed
 * back to its remover, and a proxy that follows the highest-ranked service.
 */
package com.zentaria.dbutil.serviceregistry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The registry outside OSGi: a null BundleContext dispatches to SimpleRegistry. */
class ServiceRegistryTest {

	public interface Greeter {
		String greet();
	}

	private static ServiceRegistry.Registration<Greeter> register(String text, int ranking, String lang) {
		Greeter greeter = () -> text;
		return ServiceRegistry.registerService(null, Greeter.class, greeter, Map.of("service.ranking", ranking, "lang", lang));
	}

	@Test
	void registersLooksUpTracksAndProxiesServices() {
		var de = register("hallo", 5, "de");
		var en = register("hello", 10, "en");
		List<String> added = new ArrayList<>();
		List<String> removed = new ArrayList<>();
		// Services already registered are reported at once, and later ones as they are registered.
		// The adder's return value is what getTrackedServices holds and what the remover receives.
		var tracked = ServiceRegistry.trackService(null, Greeter.class,
				(greeter, props) -> { added.add(props.get("lang") + ":" + greeter.greet()); return greeter.greet(); },
				(text, props) -> removed.add(props.get("lang") + ":" + text));
		assertEquals(Set.of("de:hallo", "en:hello"), Set.copyOf(added));
		var fr = register("salut", 1, "fr");
		assertEquals("fr:salut", added.get(2));
		Greeter proxy = ServiceRegistry.getService(null, Greeter.class);

		assertEquals("hello", ServiceRegistry.getServiceReference(null, Greeter.class).getService().greet());
		assertEquals("hallo", ServiceRegistry.getUniqueServiceReference(null, Greeter.class,
				ServiceRegistry.createFilter("(lang=de)")).getService().greet());
		// All three services match when there is no filter, so the unique lookup fails.
		assertThrows(IllegalStateException.class, () -> ServiceRegistry.getUniqueServiceReference(null, Greeter.class));
		// Tracked services come ordered by descending ranking: 10, 5, 1.
		assertEquals(List.of("hello", "hallo", "salut"), List.copyOf(tracked.getTrackedServices()));

		assertEquals("hello", proxy.greet());
		en.unregister();
		assertEquals(List.of("en:hello"), removed);
		// Unregistering en calls the remover with its tracked text and moves the proxy on to the
		// next-ranked service.
		assertEquals("hallo", proxy.greet());

		tracked.close();
		assertEquals(Set.of("en:hello", "de:hallo", "fr:salut"), Set.copyOf(removed));
		de.unregister();
		fr.unregister();
		// With no Greeter left, the proxy's call throws IllegalStateException.
		assertThrows(IllegalStateException.class, proxy::greet);
		ServiceRegistry.release(proxy);
	}

	@Test
	void badFilterSyntaxIsRefused() {
		assertThrows(IllegalArgumentException.class, () -> ServiceRegistry.createFilter("(lang=de"));
	}
}
