/* Stand-in for the gateway platform (stubs/): written from this project's callers, not the platform's code. */
package com.huawei.smarthome.proxy.util;

import java.util.Collection;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class OsgiUtil {

    public static <T> T getService(BundleContext context, Class<T> clazz, String filter) {
        try {
            Collection<ServiceReference<T>> refs = context.getServiceReferences(clazz, filter);
            return refs.isEmpty() ? null : context.getService(refs.iterator().next());
        } catch (InvalidSyntaxException e) {
            return null;
        }
    }
}
