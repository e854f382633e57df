package com.huawei.speedup.common;

import com.huawei.speedup.IService;
import com.huawei.speedup.log.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.osgi.framework.BundleContext;

/**
 * Service registry keyed first by service class, then by key. The static methods all work on the
 * single mActivator instance.
 */
public class BunActivator {

	private final static String TAG = BunActivator.class.getSimpleName();

	private static BundleContext bunContext = null;
	private Map<Class<? extends IService>, Map<String, IService>> serviceProvider = null;

	private static BunActivator mActivator = new BunActivator();

	public static BunActivator getInstance() {
		if (null == mActivator) {
			mActivator = new BunActivator();
		}
		return mActivator;
	}

	public void init(BundleContext pbunContext) {
		// Re-initializing drops every registration made before.
		release();

		bunContext = pbunContext;

		serviceProvider = new HashMap<Class<? extends IService>, Map<String, IService>>();
	}

	/**
	 * register the specified class with its specified key in the bundleContext
	 * 
	 * @param pclass
	 *            IService class, it's the only class or exact super class of service
	 * 
	 * @param pkey
	 *            the service key, e.g. the service name
	 * 
	 * @param pservice
	 *            service object, cast it to pclass
	 */
	public synchronized static <T extends IService> void registerService(
			Class<T> pclass, String pkey, T pservice) {
		Log.d(TAG, "register servicem class name = " + pclass.getName()
				+ ", key = " + pkey + ", service obj = " + pservice.toString());

		// Before init or after release, registration is silently skipped. The log line above also
		// requires pclass and pservice to be non-null.
		if (null == bunContext) {
			return;
		}

		// The first registration for a class and key wins. A later one with the same pair is
		// ignored, not replaced.
		if (mActivator.serviceProvider.containsKey(pclass)
				&& mActivator.serviceProvider.get(pclass).containsKey(pkey)) {
			//If the service specified by class and key has been putted in serviceProvider, then return
			return;
		} else if (mActivator.serviceProvider.containsKey(pclass)) {
			//If the service provider for the specified class has existed , then only put the service to it
			mActivator.serviceProvider.get(pclass).put(pkey, pservice);
		} else {
			//Create a service provider for the specified class, and then put the service in it
			Map<String, IService> iterkeyservice = new HashMap<String, IService>();

			iterkeyservice.put(pkey, pservice);

			mActivator.serviceProvider.put(pclass, iterkeyservice);
		}
	}

	/**
	 * unregister the specified class with key in the bundleContext
	 * 
	 * @param pclass
	 * @param pkey
	 */
	public synchronized static void unregisterService(
			Class<? extends IService> pclass, String pkey) {
		Log.d(TAG, "unregister service class name = " + pclass.getName()
				+ ", key = " + pkey);

		if (null == bunContext) {
			return;
		}

		if (mActivator.serviceProvider.containsKey(pclass)
				&& mActivator.serviceProvider.get(pclass).containsKey(pkey)) {
			mActivator.serviceProvider.get(pclass).remove(pkey);
		}
	}

	/**
	 * unregister all service with pclass
	 * 
	 * @param pclass
	 *            the class type of service
	 */
	public synchronized static void unregisterService(
			Class<? extends IService> pclass) {
		Log.d(TAG, "unregister servicem class name = " + pclass.getName());

		if (null == bunContext) {
			return;
		}

		if (mActivator.serviceProvider.containsKey(pclass)
				&& !mActivator.serviceProvider.get(pclass).isEmpty()) {
			// The class entry is kept with an empty map, so containsKey stays true for it.
			mActivator.serviceProvider.get(pclass).clear();
		}
	}

	/**
	 * get the first specified class in the bundleContext
	 * 
	 * @param pclass
	 *            the service class
	 * @return
	 */
	public synchronized static <T extends IService> T getFirstService(Class<T> pclass) {
		if (null != bunContext
				&& mActivator.serviceProvider.containsKey(pclass)
				&& !mActivator.serviceProvider.get(pclass).isEmpty()) {
			Set<Entry<String, IService>> tservices = mActivator.serviceProvider
					.get(pclass).entrySet();
			Iterator<Entry<String, IService>> iter = tservices.iterator();
			// The map is a HashMap, so when several keys exist, which entry comes "first" is not
			// defined.
			if (iter.hasNext()) {
				return (T) iter.next().getValue();
			}
		}
		return null;
	}

	/**
	 * get the first specified class Key in the bundleContext
	 * 
	 * @param pclass
	 * @return
	 */
	public synchronized static <T extends IService> String getFirstServiceKey(Class<T> pclass) {
		if (null != bunContext
				&& mActivator.serviceProvider.containsKey(pclass)
				&& !mActivator.serviceProvider.get(pclass).isEmpty()) {
			Set<Entry<String, IService>> tservices = mActivator.serviceProvider
					.get(pclass).entrySet();
			Iterator<Entry<String, IService>> iter = tservices.iterator();
			if (iter.hasNext()) {
				return iter.next().getKey();
			}
		}
		return null;
	}

	/**
	 * get specified class and key in the bundleContext
	 * 
	 * @param pclass
	 * @param pkey
	 * @return
	 */
	public synchronized static <T extends IService> T getService(Class<T> pclass, String pkey) {
		Log.i(TAG, "search service:" + pclass.getName() + "#" + pclass.toString() + "#" + pkey );
		if (bunContext == null) {
			Log.i(TAG, "bunContext is null");
			return null;
		}
		
		if (mActivator.serviceProvider.containsKey(pclass)
				&& mActivator.serviceProvider.get(pclass).containsKey(pkey)) {
			// The cast is unchecked. Callers must ask with the same class the service was
			// registered under.
			return (T) mActivator.serviceProvider.get(pclass).get(pkey);
		}
		
		return null;
	}

	public void release() {
		bunContext = null;

		if (null != serviceProvider) {
			serviceProvider.clear();
			serviceProvider = null;
		}
	}
}
