/*
 * Maps the registry's registration, lookup and tracking calls onto the OSGi framework.
 * Registrations are wrapped so they can be unregistered, and service references are returned as
 * wrappers with the highest-ranked reference first. Trackers pass each service and a snapshot of
 * its properties to the adding and removed callbacks. A property change is replayed as a removal
 * followed by an add, and the tracker keeps the re-added object in place of the one ServiceTracker
 * holds. When no service is present, a tracker can start the bundles that provide the service
 * class.
 */
package com.zentaria.dbutil.serviceregistry.osgi;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.BundleReference;
import org.osgi.framework.Filter;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.wiring.BundleCapability;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.util.tracker.ServiceTracker;

import com.zentaria.dbutil.serviceregistry.ServiceRegistry;

public final class OsgiServiceFactory {

	private static final String SERVICE_NAMESPACE = "osgi.service";
	private static final String OBJECT_CLASS_KEY = "objectClass";

	public static <S> ServiceRegistry.Registration<S> registerService(BundleContext context, Class<S> serviceClass, S service, Map<String, ?> properties) {
		// The framework takes properties as a Dictionary, so the map is copied into a Hashtable,
		// which rejects null keys and values with a NullPointerException.
		final Hashtable<String,Object> props = new Hashtable<>();
		properties.forEach(props::put);
		final ServiceRegistration<S> serviceRegistration = context.registerService(serviceClass, service, props);
		return new OsgiServiceRegistration<S>(serviceRegistration);
	}

	public static <S, T> ServiceRegistry.TrackedServices<S, T> trackService(BundleContext context, Class<S> serviceClass, ServiceRegistry.AddingServiceCallback<S, T> addingService, ServiceRegistry.RemovedServiceCallback<T> removedService, Filter filter) {
		final OsgiServiceTracker<S, T> serviceTracker = new OsgiServiceTracker<S, T>(context, serviceClass, addingService, removedService, filter);
		// The tracker is opened before it is returned, so services already registered go through
		// addingService right away.
		serviceTracker.open();
		return serviceTracker;
	}

	public static <S> Stream<ServiceRegistry.ServiceRef<S>> streamServiceReferences(BundleContext context, Class<S> serviceClass, Filter filter){
		final Collection<ServiceReference<S>> serviceReferences;
		try {
			// A null filter selects references by service class alone.
			serviceReferences = context.getServiceReferences(serviceClass, filter != null ? filter.toString() : null);
		} catch (InvalidSyntaxException e) {
			throw new IllegalStateException("Internal error. Unexpected syntax exception in service filter.", e);
		}
		// ServiceReference ordering ranks a higher service ranking above a lower one, and breaks
		// ties by giving the lower service id the higher place. Reversing it puts the preferred
		// reference first, which getFirstServiceReference relies on.
		return serviceReferences.stream().sorted(Comparator.reverseOrder()).map(reference -> new OsgiServiceReference<S>(context, reference));
	}

	private static void startBundle(Bundle bundle) {
		try {
			// A transient start does not change the bundle's persistent autostart setting.
			bundle.start(Bundle.START_TRANSIENT);
		} catch (BundleException e) {
			throw new IllegalStateException("Internal error. Failed to start bundle: " + bundle, e);
		}
	}

	private static class OsgiServiceRegistration<T> implements ServiceRegistry.Registration<T> {

		private final ServiceRegistration<T> registration;

		OsgiServiceRegistration(ServiceRegistration<T> registration) {
			this.registration = registration;
		}

		@Override
		public void unregister() {
			registration.unregister();
		}

		@Override
		public String toString() {
			return "OsgiDbServiceRegistration [serviceRegistration=" + registration + "]";
		}

	}

	private static class OsgiServiceReference<S> implements ServiceRegistry.ServiceRef<S>, Comparable<OsgiServiceReference<S>>{

		private final BundleContext context;
		private final ServiceReference<S> reference;

		OsgiServiceReference(BundleContext context, ServiceReference<S> reference) {
			this.context = context;
			this.reference = reference;
		}

		@Override
		public S getService() {
			return context.getService(reference);
		}

		@Override
		public void ungetService() {
			context.ungetService(reference);
		}

		@Override
		public Map<String, ?> getProperties() {
			return toPropertyMap(reference);
		}

		@Override
		public int hashCode() {
			// Hashes only the wrapped reference, which matches equals.
			return Objects.hash(reference.hashCode());
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof OsgiServiceReference<?>) {
				@SuppressWarnings("unchecked")
				OsgiServiceReference<S> other = (OsgiServiceReference<S>) obj;
				return Objects.equals(reference, other.reference);
			}
			return false;
		}

		@Override
		public int compareTo(OsgiServiceReference<S> that) {
			// Delegates to the framework's ordering by ranking and service id.
			return this.reference.compareTo(that.reference);
		}

		@Override
		public String toString() {
			return "OsgiDbServiceReference [serviceReference=" + reference + "]";
		}

		static Map<String, Object> toPropertyMap(ServiceReference<?> ref) {
			// Builds a new map at call time, so later property changes do not show in it.
			return Collections.unmodifiableMap(Stream.of(ref.getPropertyKeys()).collect(Collectors.toMap(Function.identity(), ref::getProperty)));
		}

	}

	private static class OsgiServiceTracker<S, T> extends ServiceTracker<S, T> implements ServiceRegistry.TrackedServices<S, T> {

		private final Class<S> serviceClass;
		private final ServiceRegistry.AddingServiceCallback<S, T> addingCallback;
		private final ServiceRegistry.RemovedServiceCallback<T> removedCallback;
		// The property map each tracked reference was added with, handed to the removed callback.
		private final Map<ServiceReference<S>, Map<String, Object>> trackedProperties = new ConcurrentHashMap<>();
		// ServiceTracker keeps the object a reference was first added with, so the one a property
		// change adds again is kept here in its place.
		private final Map<ServiceReference<S>, T> replacedServices = new ConcurrentHashMap<>();

		OsgiServiceTracker(BundleContext context, Class<S> serviceClass, ServiceRegistry.AddingServiceCallback<S, T> addingCallback, ServiceRegistry.RemovedServiceCallback<T> removedCallback, Filter filter) {
			// No customizer is given, so ServiceTracker calls this object's overridden
			// addingService, modifiedService and removedService.
			super(context, buildFilter(context, serviceClass, filter), null);
			this.serviceClass = serviceClass;
			this.addingCallback = addingCallback;
			this.removedCallback = removedCallback;
		}

		@Override
		public T addingService(ServiceReference<S> ref) {
			// If the callback returns null, ServiceTracker does not track the reference.
			// The service is then released here, as it is when the callback throws.
			final Map<String, Object> properties = OsgiServiceReference.toPropertyMap(ref);
			T tracked = null;
			try {
				// The property snapshot is kept only when the callback accepts the service. This
				// balances the getService here with the ungetService in removedService.
				tracked = addingCallback.addingService(context.getService(ref), properties);
			} finally {
				if (tracked != null) {
					trackedProperties.put(ref, properties);
				} else {
					context.ungetService(ref);
				}
			}
			return tracked;
		}

		@Override
		public void modifiedService(ServiceReference<S> ref, T service) {
			// A property change is replayed as a removal followed by an add, so the callbacks see
			// the old and then the new properties. If the add refuses the new properties, the
			// reference is no longer tracked.
			removedService(ref, service);
			final T added = addingService(ref);
			if (added != null) {
				// getService and getTrackedServices read this map before the object that
				// ServiceTracker holds.
				replacedServices.put(ref, added);
			} else {
				// Removing the reference makes ServiceTracker call removedService. That call finds
				// no stored properties and returns without calling the callback again.
				remove(ref);
			}
		}

		@Override
		public void removedService(ServiceReference<S> ref, T service) {
			// No properties are kept once a property change has removed the service and the add
			// refused it; then there is nothing left to remove.
			final Map<String, Object> properties = trackedProperties.remove(ref);
			if (properties == null) {
				return;
			}
			// A replacement, if there is one, is the object the callback last produced, so the
			// callback receives it rather than the object ServiceTracker first kept.
			final T replaced = replacedServices.remove(ref);
			try {
				removedCallback.removedService(replaced != null ? replaced : service, properties);
			}
			finally {
				// Unget runs even if the callback throws, which releases the service obtained in
				// addingService.
				context.ungetService(ref);
			}
		}

		@Override
		public T getService(ServiceReference<S> ref) {
			final T replaced = replacedServices.get(ref);
			return replaced != null ? replaced : super.getService(ref);
		}

		@Override
		public Collection<T> getTrackedServices() {
			// The result is a list built at call time from the tracked entries, with each replaced
			// object swapped in for the object ServiceTracker holds.
			return Collections.unmodifiableCollection(getTracked().entrySet().stream()
					.map(entry -> replacedServices.getOrDefault(entry.getKey(), entry.getValue()))
					.collect(Collectors.toList()));
		}

		/**
		 * Starts the bundles providing the service class: those wired to this bundle, or else any bundle
		 * offering a matching service capability.
		 */
		@Override
		public void reacquire() {
			final BundleWiring wiring = context.getBundle().adapt(BundleWiring.class);
			if (wiring == null) {
				throw new IllegalStateException("Internal error. Failed to adapt bundle to wiring: " + context.getBundle());
			}
			final Set<Bundle> bundles = new HashSet<>();
			// Only wires whose capability names the service class count, so bundles wired for
			// other services are not started.
			wiring.getRequiredWires(SERVICE_NAMESPACE)
				.stream()
				.filter(wire -> matchesCapability(serviceClass, wire.getCapability()))
				.map(BundleWire::getProvider)
				.map(BundleReference::getBundle)
				.forEach(bundles::add);
			// If no wire names the service class, every installed bundle that has a wiring and
			// offers a matching service capability is used.
			if (bundles.isEmpty()) {
				Stream.of(context.getBundles())
					.map(bundle -> bundle.adapt(BundleWiring.class))
					.filter(Objects::nonNull)
					.filter(bundleWiring -> bundleWiring.getCapabilities(SERVICE_NAMESPACE)
					                                .stream()
					                                .anyMatch(capability -> matchesCapability(serviceClass, capability)))
					.map(BundleReference::getBundle)
					.forEach(bundles::add);
			}
			// The first bundle that fails to start throws, and any bundles after it are not
			// started.
			bundles.forEach(OsgiServiceFactory::startBundle);
		}

		private static boolean matchesCapability(Class<?> serviceClass, BundleCapability capability) {
			// The capability's objectClass attribute must equal, or be a list that holds, the
			// canonical class name.
			final Object objectClass = capability.getAttributes().get(OBJECT_CLASS_KEY);
			// For a service class com.example.Repo, an attribute equal to "com.example.Repo", or a
			// list that holds it, matches.
			return objectClass instanceof Collection
					? ((Collection<?>) objectClass).contains(serviceClass.getCanonicalName())
					: Objects.equals(serviceClass.getCanonicalName(), objectClass);
		}

		@Override
		public String toString() {
			return "OsgiDbServiceTracker [serviceClass=" + serviceClass + ", tracked=" + getTracked() + "]";
		}

		private static <S> Filter buildFilter(BundleContext context, Class<S> serviceClass, Filter filter) {
			// For com.example.Repo with filter (name=main), the combined filter is
			// (&(objectClass=com.example.Repo)(name=main)). A filter with invalid syntax raises
			// IllegalArgumentException through createFilter.
			final Filter classFilter = ServiceRegistry.createFilter("(objectClass=" + serviceClass.getName() + ")");
			return filter != null
					? ServiceRegistry.createFilter("(&" + classFilter + filter + ")")
					: classFilter;
		}

	}

}
