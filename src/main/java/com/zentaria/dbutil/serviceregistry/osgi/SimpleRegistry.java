/*
 * An in-process service registry keeps services in static maps keyed by service class and offers
 * OSGi-style registration, lookup and tracking. register stores a registration and then offers a
 * fresh reference to each tracker of that class. track opens a tracker, feeds it every existing
 * registration and only then adds it to the tracker set. Unregistering and closing go through
 * callbacks that take the class lock again. Every public entry point synchronizes on
 * SimpleRegistry.class, so the id counter, both maps and their sets are changed only while holding
 * that lock.
 */
package com.zentaria.dbutil.serviceregistry.osgi;

import com.zentaria.dbutil.serviceregistry.ServiceRegistry.AddingServiceCallback;
import com.zentaria.dbutil.serviceregistry.ServiceRegistry.Registration;
import com.zentaria.dbutil.serviceregistry.ServiceRegistry.RemovedServiceCallback;
import com.zentaria.dbutil.serviceregistry.ServiceRegistry.ServiceRef;
import com.zentaria.dbutil.serviceregistry.ServiceRegistry.TrackedServices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.osgi.framework.Filter;

/**
 * Simple implementation following the same basic pattern as the OSGi
 * Service Registry, but implemented in plain java, supporting the 
 * same basic API functionality
 */
public final class SimpleRegistry {

	/**
	 * Equality and hashCode are inherited identity, so two registrations of the same service
	 * object are still separate entries in every set and map.
	 */
	public static class ServiceRegistration2<S> implements Registration<S>, Comparable<ServiceRegistration2<S>> {
		
		private final S service;
		private final Map<String, Object> properties;
		private final Consumer<ServiceRegistration2<S>> unregisterCallback;
		
		ServiceRegistration2(S service, Map<String, ?> properties, long serviceId, Consumer<ServiceRegistration2<S>> unregisterCallback) {
			this.service = service;
			// The caller's map is copied, and service.id overwrites any value the caller supplied;
			// ConcurrentHashMap refuses null keys and values, so such a property makes
			// registration throw NullPointerException.
			this.properties = new ConcurrentHashMap<>(properties);
			this.properties.put("service.id", serviceId);
			this.unregisterCallback = unregisterCallback;
		}
		
		@Override
		public void unregister() {
			// The callback built in register removes this registration and informs trackers; a
			// second call throws IllegalStateException from RegistrationSet.remove.
			unregisterCallback.accept(this);
		}
		
		@Override
		public int compareTo(ServiceRegistration2<S> other) {
			// Orders by ranking ascending, then by service id descending, so at equal ranking the
			// older registration counts as greater; e.g. (ranking 0, id 1) > (ranking 0, id 2) and
			// (ranking 5, id 7) > both, which reverseOrder turns into the order 5/7, 0/1, 0/2.
			return Comparator
					.comparingInt(ServiceRegistration2<S>::getRanking)
					.thenComparing(Comparator.comparingLong(ServiceRegistration2<S>::getServiceId).reversed())
					.compare(this,  other);
		}
		
		@Override
		public String toString() {
			return new StringBuilder("SimpleDbServiceRegistration [instance=").append(service)
					.append(", properties=").append(properties)
					.append("]")
					.toString();
		}
	
		/* package */ ServiceReference2<S> toReference() {
			return new ServiceReference2<>(this.service, this);
		}
	
		/* package */ Map<String, ?> getProperties() {
			return Collections.unmodifiableMap(properties);
		}
	
		/* package */ boolean matches(Filter filter) {
			// A null filter matches every registration.
			if ((filter != null) && !filter.matches(properties)) {
				return false;
			} else {
				return true;
			}
		}
	
		private long getServiceId() {
			// The constructor always stores a boxed long under service.id, so this unboxing cast
			// holds.
			return (long) properties.get("service.id");
		}
	
		private int getRanking() {
			// Only an Integer ranking counts; a missing value, a Long or a String all rank as 0.
			Object ranking = properties.get("service.ranking");
			if (ranking instanceof Integer) {
				return ((Integer) ranking).intValue();
			}
			return 0;
		}
	
	}

	/**
	 * Equality, hash and order all delegate to the registration, so references made by separate
	 * toReference calls for one registration are equal, which lets removeService find the entry
	 * addService stored.
	 */
	private static class ServiceReference2<S> implements ServiceRef<S>, Comparable<ServiceReference2<S>> {
		
		private final S service;
		private final ServiceRegistration2<S> registration;
		
		/* package */ ServiceReference2(S service, ServiceRegistration2<S> serviceRegistration) {
			this.service = service;
			this.registration = serviceRegistration;
		}
		
		@Override
		public S getService() {
			return service;
		}
		
		/**
		 * Nothing to release, because the reference holds the service instance directly.
		 */
		@Override
		public void ungetService() {
	
		}
		
		@Override
		public Map<String, ?> getProperties() {
			return registration.getProperties();
		}
		
		@Override
		public int hashCode() {
			return Objects.hash(registration);
		}
		
		@Override
		public boolean equals(Object other) {
			if (other instanceof ServiceReference2<?>) {
				ServiceReference2<?> otherReference = (ServiceReference2<?>)other;
				return Objects.equals(this.registration, otherReference.registration);
			}
			return false;
		}

		public int compareTo(ServiceReference2<S> other) {
			return registration.compareTo(other.registration);
		}

		@Override
		public String toString() {
			return new StringBuilder("SimpleDbServiceReference [serviceRegistration=")
					.append(registration).append("]")
					.toString();
		}
		
		/* package */ boolean matches(Filter filter) {
			return registration.matches(filter);
		}	
		
	}

	/**
	 * Incremented only inside the synchronized register method, so ids are unique and start at 0.
	 */
	private static long nextServiceId = 0;

	/**
	 * Plain HashMaps are enough because they are touched only while holding the class lock;
	 * entries are created lazily and never removed.
	 */
	private static final Map<Class<?>, RegistrationSet<?>> registrationSets = new HashMap<>();
	private static final Map<Class<?>, TrackerSet<?, ?>> trackerSets = new HashMap<>();

	public static synchronized <S> ServiceRegistration2<S> register(Class<S> serviceClass, S service, Map<String, ?> properties) {
		// Registration.unregister may be called from outside any lock, so the callback takes the
		// class lock itself.
		Consumer<ServiceRegistration2<S>> unregisterCallback = (toRemove) -> {
			synchronized (SimpleRegistry.class) {
				unregister(serviceClass, toRemove);
			}
		};
		ServiceRegistration2<S> serviceRegistration = new ServiceRegistration2<>(service, properties, nextServiceId++, unregisterCallback);
		registrationSet(serviceClass).add(serviceRegistration);
		// Trackers are offered the registration only after it is stored, and their adding
		// callbacks run while the class lock is held.
		trackerSet(serviceClass).stream()
			.forEach(tracker -> tracker.addService(serviceRegistration.toReference()));
		return serviceRegistration;
	}

	public static synchronized <S, T> TrackedServices<S, T> track(Class<S> serviceClass, AddingServiceCallback<S, T> add,
			RemovedServiceCallback<T> remove, Filter filter) {
		TrackerSet<S, T> trackerSet = trackerSet(serviceClass);
		Consumer<ServiceTracker2<S, T>> onClose = (toUntrack) -> {
			synchronized (SimpleRegistry.class) {
				untrack(serviceClass, toUntrack);
			}
		};
		ServiceTracker2<S, T> tracker = new ServiceTracker2<>(serviceClass, add, remove, onClose, filter);
		// Existing matching services reach the new tracker before it joins the tracker set, so a
		// registration made later cannot be delivered to it twice.
		registrationSet(serviceClass).stream().map(ServiceRegistration2::toReference).forEach(tracker::addService);
		trackerSet.add(tracker);
		return tracker;
	}

	/**
	 * The tracker leaves the set first, then gets removeService for each tracked reference, so its
	 * removed callback fires once per tracked service; a second close throws
	 * IllegalStateException.
	 */
	private static <S, T> void untrack(Class<S> serviceClass, ServiceTracker2<S, T> toUntrack) {
		TrackerSet<S, T> trackerSet = trackerSet(serviceClass);
		trackerSet.remove(toUntrack);
		toUntrack.getTrackedReferences().forEach(toUntrack::removeService);
	}

	public static synchronized <S> Stream<ServiceRef<S>> getServiceReferences(Class<S> serviceClass, Filter filter) {
		// Registrations are copied while the lock is held, but filtering, sorting and mapping run
		// lazily when the caller consumes the stream; the order is highest ranking first, then the
		// oldest.
		return registrationSet(serviceClass).stream().filter(r -> r.matches(filter)).sorted(Comparator.reverseOrder())
				.map(ServiceRegistration2::toReference);
	}

	private static <S> void unregister(Class<S> serviceClass, ServiceRegistration2<S> toRemove) {
		RegistrationSet<S> set = registrationSet(serviceClass);
		// The registration is removed before trackers are told, so a tracker callback that looks
		// up services no longer sees it.
		set.remove(toRemove);
		trackerSet(serviceClass).stream().forEach(tracker -> tracker.removeService(toRemove.toReference()));
	}

	private static <S> RegistrationSet<S> registrationSet(Class<S> serviceClass) {
		// The unchecked cast holds because an entry is only ever created by this helper for its
		// own class key.
		return (RegistrationSet<S>) registrationSets.computeIfAbsent(serviceClass, key -> new RegistrationSet<>());
	}

	private static <S, T> TrackerSet<S, T> trackerSet(Class<S> serviceClass) {
		return (TrackerSet<S, T>) trackerSets.computeIfAbsent(serviceClass, key -> new TrackerSet<>());
	}

	private static class RegistrationSet<T> {

		private final Set<ServiceRegistration2<T>> registrations = new HashSet<>();

		@Override
		public String toString() {
			return new StringBuilder("SimpleDbServiceRegistrationSet [serviceRegistrations=").append(registrations)
					.append("]").toString();
		}

		void add(ServiceRegistration2<T> serviceRegistration) {
			if (!registrations.add(serviceRegistration)) {
				throw new IllegalStateException(
						"Internal error. Service registration already present: " + serviceRegistration);
			}
		}

		void remove(ServiceRegistration2<T> registration) {
			if (!registrations.remove(registration)) {
				throw new IllegalStateException(
						"Internal error. Service registration was not present: " + registration);
			}
		}

		Stream<ServiceRegistration2<T>> stream() {
			// Returns a copy so that callers can register or unregister while walking the stream.
			return new HashSet<>(registrations).stream();
		}
	}

	private static class ServiceTracker2<S, T> implements TrackedServices<S, T> {

		// stores sorted by reference.
		private final SortedMap<ServiceReference2<S>, T> trackedServices;

		private final Class<S> serviceClass;
		private final AddingServiceCallback<S, T> addingCallback;
		private final RemovedServiceCallback<T> removedCallback;
		private final Consumer<ServiceTracker2<S, T>> onClose;
		private final Filter filter;

		ServiceTracker2(Class<S> serviceClass, AddingServiceCallback<S, T> addingCallback,
				RemovedServiceCallback<T> removedCallback, Consumer<ServiceTracker2<S, T>> onClose, Filter filter) {
			// simple comparator (=> sorted by ranking and serviceId, highest first)
			this.trackedServices = new ConcurrentSkipListMap<>(Comparator.reverseOrder());
			this.serviceClass = serviceClass;
			this.addingCallback = addingCallback;
			this.removedCallback = removedCallback;
			this.onClose = onClose;
			this.filter = filter;
		}

		@Override
		public T getService() {
			// The first value in reversed order is the highest-ranked, oldest service; null when
			// nothing is tracked.
			return trackedServices.values().stream().findFirst().orElse(null);
		}

		@Override
		public Collection<T> getTrackedServices() {
			// A snapshot in the same highest-first order, unaffected by later changes.
			return Collections.unmodifiableCollection(new ArrayList<>(trackedServices.values()));
		}

		@Override
		public void reacquire() {
			// does nothing, since tracking starts when the tracker is created
		}

		@Override
		public void close() {
			this.onClose.accept(this);
		}

		@Override
		public String toString() {
			return new StringBuilder("SimpleDbServiceTracker [serviceClass=").append(serviceClass)
					.append(", trackedServices=").append(trackedServices).append(", filter=").append(filter).append("]")
					.toString();
		}

		void addService(ServiceReference2<S> reference) {
			if (reference.matches(filter)) {
				T instance = addingCallback.addingService(reference.getService(), reference.getProperties());
				// ConcurrentSkipListMap rejects null values, so an adding callback that returns
				// null makes this put throw NullPointerException.
				trackedServices.put(reference, instance);
			}
		}

		void removeService(ServiceReference2<S> reference) {
			// Properties never change after registration, so a reference that passes the filter
			// here also passed it in addService and has an entry to remove.
			if (reference.matches(filter)) {
				T instance = trackedServices.remove(reference);
				removedCallback.removedService(instance, reference.getProperties());
				reference.ungetService();
			}
		}

		Collection<ServiceReference2<S>> getTrackedReferences() {
			// Live view of the map keys; untrack can remove entries while iterating it because the
			// skip-list iterators tolerate concurrent change.
			return Collections.unmodifiableSet(trackedServices.keySet());
		}

	}

	private static class TrackerSet<S, T> {

		/**
		 * Trackers use identity equality, so each open tracker is its own entry.
		 */
		private final Set<ServiceTracker2<S, T>> trackers = new HashSet<>();

		void add(ServiceTracker2<S, T> tracker) {
			if (!trackers.add(tracker)) {
				throw new IllegalStateException("Internal error. Service Tracker already present: " + tracker);
			}
		}

		void remove(ServiceTracker2<S, T> removeTracker) {
			if (!trackers.remove(removeTracker)) {
				throw new IllegalStateException("Internal error. Service Tracker was not present: " + removeTracker);
			}
		}

		Stream<ServiceTracker2<S, T>> stream() {
			// A copy, so a tracker callback can open or close a tracker while the set is walked;
			// one closed meanwhile is skipped.
			return new HashSet<>(trackers).stream().filter(trackers::contains);
		}

	}

}
