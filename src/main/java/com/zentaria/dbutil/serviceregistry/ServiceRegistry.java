package com.zentaria.dbutil.serviceregistry;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;

import com.zentaria.dbutil.serviceregistry.osgi.OsgiServiceFactory;
import com.zentaria.dbutil.serviceregistry.osgi.SimpleRegistry;

/**
 * Provides management of service registrations in the OSGi environment.
 * 
 *
 */
public class ServiceRegistry {

	/**
	 * Represents a handle for a service obtained from a service registry. If no service instance is currently 
	 * available, <code>get()</code> calls <code>reacquire()</code> once before failing.
	 * 
	 *
	 * @param <T> type of the service instance handled by the service handle.
	 */
	public interface ServiceHandle<T> extends AutoCloseable, Supplier<T> {

		T getService();

		void reacquire();

		@Override
		void close();

		/**
		 * A null service triggers exactly one reacquire and one retry; if it is still null this
		 * throws, so get() never returns null.
		 */
		@Override
		default T get() {
			T service = getService();
			if (service == null) {
				reacquire();
				service = getService();
			}
			if (service == null) {
				throw new IllegalStateException("Internal error. No service found by supplier: " + this);
			}
			return service;
		}
	}

	/**
	 * Represents a service registration associated with a service class.
	 * 
	 *
	 * @param	<S> type of the service registered through the registration.
	 */
	public interface Registration<S> {
		void unregister();
	}

	@FunctionalInterface
	public interface AddingServiceCallback<S, T> {
		T addingService(S service, Map<String, ?> properties);
	}

	@FunctionalInterface
	public interface RemovedServiceCallback<T> {
		void removedService(T service, Map<String, ?> properties);
	}

	public interface ServiceRef<S> {
		S getService();
		void ungetService();
		Map<String, ?> getProperties();
	}

	public interface TrackedServices<S, T> extends ServiceHandle<T> {
		Collection<T> getTrackedServices();	
	}

	/**
	 * Registers a service.
	 * 
	 * @param	<S> type of the service to be registered.
	 * 
	 * @param context OSGi bundle context for service registration or <code>null</code> outside OSGi.
	 * @param serviceClass type of the service to be registered.
	 * @param service service implementation
	 * @return service registration
	 */
	public static <S> Registration<S> registerService(BundleContext context, Class<S> serviceClass, S service) {
		// No extra properties are registered.
		return registerService(context, serviceClass, service, Collections.emptyMap());
	}

	/**
	 * Registers a service with additional configuration properties.
	 * 
	 * @param	<S> type of the service to be registered through service registration.
	 * 
	 * @param context OSGi bundle context for service registration or <code>null</code> outside OSGi.
	 * @param serviceClass class of the service to be registered.
	 * @param service service instance
	 * @param properties configuration properties of the service.
	 * @return service registration
	 */
	public static <S> Registration<S> registerService(BundleContext context, Class<S> serviceClass, S service, Map<String, ?> properties) {
		// A null context means no OSGi framework, so the in-process SimpleRegistry is used; every
		// dispatcher here applies this same rule.
		if (context != null) {
			return OsgiServiceFactory.registerService(context, serviceClass, service, properties);
		}
		return SimpleRegistry.register(serviceClass, service, properties);
	}

	/**
	 * Tracks service implementation instances by a service class.
	 * 
	 * @param	<S> type of the service to be tracked.
	 * 
	 * @param context OSGi bundle context for service registration or <code>null</code> outside OSGi.
	 * @param serviceClass class of the service to be tracked.
	 * @return A service handle which either provides an instance of the service or an 
	 * 		unmodifiable collection of the tracked instances of the service class.
	 */
	public static <S> TrackedServices<S, S> trackService(BundleContext context, Class<S> serviceClass) {
		return trackService(context, serviceClass, (Filter) null);
	}

	public static <S> TrackedServices<S, S> trackService(BundleContext context, Class<S> serviceClass, Filter filter) {
		// Identity adding and no-op removal, so the tracked objects are the service instances
		// themselves.
		return trackService(context, serviceClass, service -> service, service -> {}, filter);
	}

	public static <S, T> TrackedServices<S, T> trackService(BundleContext context, Class<S> serviceClass, Function<S, T> addingService, Consumer<T> removedService){
		return trackService(context, serviceClass, addingService, removedService, null);
	}

	public static <S, T> TrackedServices<S, T> trackService(BundleContext context, Class<S> serviceClass, Function<S, T> addingService, Consumer<T> removedService, Filter filter){
		// These adapters drop the properties map, so the callbacks never see service properties.
		return trackService(context, serviceClass, (s, props) -> addingService.apply(s), (s, props) -> removedService.accept(s), filter);
	}

	public static <S, T> TrackedServices<S, T> trackService(BundleContext context, Class<S> serviceClass, AddingServiceCallback<S, T> addingService, RemovedServiceCallback<T> removedService) {
		return trackService(context, serviceClass, addingService, removedService, null);
	}

	public static <S, T> TrackedServices<S, T> trackService(BundleContext context, Class<S> serviceClass, AddingServiceCallback<S, T> addingService, RemovedServiceCallback<T> removedService, Filter filter) {
		if (context != null) {
			return OsgiServiceFactory.trackService(context, serviceClass, addingService, removedService, filter);
		}
		return SimpleRegistry.track(serviceClass, addingService, removedService, filter);
	}

	/**
	 * Order comes from the backend; with OSGi the highest-ranked reference comes first.
	 */
	public static <S> Stream<ServiceRef<S>> streamServiceReferences(BundleContext context, Class<S> serviceClass, Filter filter){
		if (context != null) {
			return OsgiServiceFactory.streamServiceReferences(context, serviceClass, filter);
		}
		return SimpleRegistry.getServiceReferences(serviceClass, filter);
	}

	/**
	 * Finds and collects all service references to service implementation instances by a service class.
	 * 
	 * @param	<S> type of the service to be tracked.
	 * 
	 * @param context OSGi bundle context for service registration or <code>null</code> outside OSGi.
	 * @param serviceClass class of the service to be tracked.
	 * @return A collection of service references of the service class. 
	 */
	public static <S> Collection<ServiceRef<S>> listServiceReferences(BundleContext context, Class<S> serviceClass){
		return listServiceReferences(context, serviceClass, null);
	}

	/**
	 * Finds and collects all service references to service implementation instances by a service class and filter.
	 * 
	 * @param	<S> type of the service to be tracked.
	 * 
	 * @param context OSGi bundle context for service registration or <code>null</code> outside OSGi.
	 * @param serviceClass class of the service to be tracked.
	 * @param filter filter for service references
	 * @return A collection of service references of the service class. 
	 */
	public static <S> Collection<ServiceRef<S>> listServiceReferences(BundleContext context, Class<S> serviceClass, Filter filter){
		// The references are collected eagerly; no service object is obtained for them.
		return streamServiceReferences(context, serviceClass, filter).collect(Collectors.toList());
	}

	/**
	 * Finds a service reference to service implementation instances by a service class.
	 * 
	 * @param	<S> type of the service to be tracked.
	 * 
	 * @param context OSGi bundle context for service registration or <code>null</code> outside OSGi.
	 * @param serviceClass class of the service to be tracked.
	 * @return service reference of the service class. 
	 */
	public static <S> ServiceRef<S> getServiceReference(BundleContext context, Class<S> serviceClass){
		// Takes the first match without checking for others, unlike getUniqueServiceReference.
		return getFirstServiceReference(context, serviceClass, null);
	}

	/**
	 * Finds a service reference to service implementation instances by a service class and filter.
	 * 
	 * @param	<S> type of the service to be tracked.
	 * 
	 * @param context OSGi bundle context for service registration or <code>null</code> outside OSGi.
	 * @param serviceClass class of the service to be tracked.
	 * @param filter filter for service references
	 * @return service reference of the service class. 
	 */
	public static <S> ServiceRef<S> getFirstServiceReference(BundleContext context, Class<S> serviceClass, Filter filter){
		// With OSGi, "first" means the highest service ranking, and among equal rankings the
		// lowest service id.
		return streamServiceReferences(context, serviceClass, filter)
				.findFirst()
				.orElseThrow(() -> new IllegalStateException("Internal error. No service references found for " + describeQuery(serviceClass, filter) + "."));
	}

	/**
	 * Finds a single service reference to service implementation instances by a service class.
	 * 
	 * @param	<S> type of the service to be tracked.
	 * 
	 * @param context OSGi bundle context for service registration or <code>null</code> outside OSGi.
	 * @param serviceClass class of the service to be tracked.
	 * @return service reference of the service class. 
	 */
	public static <S> ServiceRef<S> getUniqueServiceReference(BundleContext context, Class<S> serviceClass){
		return getUniqueServiceReference(context, serviceClass, null);
	}

	/**
	 * Finds a single service reference to service implementation instances by a service class and filter.
	 * 
	 * @param	<S> type of the service to be tracked.
	 * 
	 * @param context OSGi bundle context for service registration or <code>null</code> outside OSGi.
	 * @param serviceClass class of the service to be tracked.
	 * @param filter filter for service references
	 * @return service reference of the service class. 
	 */
	public static <S> ServiceRef<S> getUniqueServiceReference(BundleContext context, Class<S> serviceClass, Filter filter){
		// The reducer runs only when a second element exists, so throwing there rejects two or
		// more matches, one match passes through unchanged, and an empty stream reaches
		// orElseThrow.
		return streamServiceReferences(context, serviceClass, filter)
				.reduce((x,y) -> {
					throw new IllegalStateException("Internal error. Multiple service references found for " 
							+ describeQuery(serviceClass, filter) 
							+ ", first reduction pair encountered: " + x+ ", " + y + ".");
				})
				.orElseThrow(() -> new IllegalStateException("Internal error. No service references found for " + describeQuery(serviceClass, filter) + "."));
	}

	private static <S> String describeQuery(Class<S> serviceClass, Filter filter) {
		// The filter appears in the message only when one was given.
		return serviceClass.getSimpleName() + (filter != null ? " and filter " + filter : "");
	}

	/**
	 * Get service implementation instance.
	 * 
	 * @param	<S> type of the service to be tracked.
	 * 
	 * @param context OSGi bundle context for service registration or <code>null</code> outside OSGi.
	 * @param serviceClass class of the service to be tracked.
	 * @return proxy of the service class delegating to a tracked service instance. 
	 */
	public static <S> S getService(BundleContext context, Class<S> serviceClass) {
		return getFilteredService(context, serviceClass, null);
	}

	/**
	 * Each call opens a new tracker, which the proxy keeps open until release(proxy) is called.
	 */
	public static <S> S getFilteredService(BundleContext context, Class<S> serviceClass, Filter filter) {
		return createProxy(serviceClass, trackService(context, serviceClass, filter));
	}

	/**
	 * Proxy.newProxyInstance accepts only interfaces, so serviceClass must be an interface. Every
	 * call on the proxy looks the target up through the handle again, so successive calls may
	 * reach different instances.
	 */
	public static <S> S createProxy(Class<S> serviceClass, ServiceHandle<S> serviceHandle) {
		return serviceClass.cast(Proxy.newProxyInstance(
				serviceClass.getClassLoader(), 
				new Class<?>[]{serviceClass}, 
				new ServiceProxyHandler<S>(serviceHandle)));
	}

	/**
	 * Does nothing for objects that are not proxies, or whose handler is not a
	 * ServiceProxyHandler; a null argument throws NullPointerException.
	 */
	public static <S> void release(S serviceProxy) {
		if (Proxy.isProxyClass(serviceProxy.getClass())) {
			InvocationHandler proxyHandler = Proxy.getInvocationHandler(serviceProxy);
			if (proxyHandler instanceof ServiceProxyHandler) {
				ServiceProxyHandler<S> serviceProxyHandler = (ServiceProxyHandler<S>) proxyHandler;
				serviceProxyHandler.closeHandle();
			}
		}
	}

	/**
	 * Gets a bundle context of the specific class loader. 
	 *
	 * @param clazz A class used to get a bundle context and a class loader.
	 * @return bundle context of the class<code>clazz</code>, or <code>null</code> if it was not loaded from a bundle
	 */
	public static BundleContext getBundleContext(Class<?> clazz) {
		// Returns null when the class was not loaded from a bundle, so callers fall back to the
		// non-OSGi registry.
		final Bundle appBundle = FrameworkUtil.getBundle(clazz);
		if (appBundle != null) {
			try {
				// A bundle has a context only while starting, active or stopping, so it is started
				// first; START_TRANSIENT leaves its persistent autostart setting unchanged.
				appBundle.start(Bundle.START_TRANSIENT);
			} catch (BundleException e) {
				throw new IllegalStateException("Internal error. Failed to start bundle " + appBundle + " to get its bundle context.", e);
			}
			final BundleContext bundleContext = appBundle.getBundleContext();
			if (bundleContext != null) {
				return bundleContext;
			}
			throw new IllegalStateException("Internal error. Tried to get bundle context of class loaded from bundle with no valid bundle context: " + appBundle);
		}
		return null;	
	}

	public static Filter createFilter(String filter) {
		try {
			// A syntax error is turned into an unchecked IllegalArgumentException.
			return FrameworkUtil.createFilter(filter);
		} catch (InvalidSyntaxException e) {
			throw new IllegalArgumentException("Internal error. Invalid syntax for filter: " + filter);
		}
	}

	private static class ServiceProxyHandler<S> implements InvocationHandler{

		private final ServiceHandle<S> handle;

		ServiceProxyHandler(ServiceHandle<S> handle) {
			this.handle = handle;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			try {
				// Object methods such as toString, equals and hashCode are forwarded to the
				// service as well.
				return method.invoke(handle.get(), args);
			} catch (InvocationTargetException e) {
				// Method.invoke wraps whatever the service throws; unwrapping lets callers see the
				// service's own exception.
				throw e.getCause();
			}
		}

		void closeHandle(){
			handle.close();
		}

	}

}
