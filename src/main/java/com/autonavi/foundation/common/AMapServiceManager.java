package com.autonavi.foundation.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务注册表, filled by the app (e.g. with its IPageManifest)
 *
 */
public class AMapServiceManager {
    /**
     * ConcurrentHashMap rejects null values, which is why register removes the entry instead of
     * storing null.
     */
    private static final Map<Class<?>, Object> sServices = new ConcurrentHashMap<>();

    /**
     * Registers service under clazz; a null service removes the registration.
     */
    public static <T> void register(Class<T> clazz, T service) {
        if (service == null) {
            sServices.remove(clazz);
        } else {
            sServices.put(clazz, service);
        }
    }

    /**
     * Returns the service registered under clazz, or null.
     */
    public static <T> T getService(Class<T> clazz) {
        // cast checks the type at the call, and a missing registration gives null.
        return clazz.cast(sServices.get(clazz));
    }
}
