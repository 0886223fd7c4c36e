// Stand-in for com.hwangjr.rxbus (not served by Maven Central): the bus RxBus.get() returns.
package com.hwangjr.rxbus;

import android.os.Handler;
import android.os.Looper;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Delivers an event posted under a tag to every @Subscribe method of the registered objects that
 * names that tag and whose parameter type accepts the event, on the method's EventThread.
 */
public class Bus {

    private final Map<Object, List<Subscriber>> registered = new IdentityHashMap<>();

    public synchronized void register(Object target) {
        if (!registered.containsKey(target)) {
            registered.put(target, findSubscribers(target));
        }
    }

    public synchronized void unregister(Object target) {
        if (registered.remove(target) == null) {
            throw new IllegalArgumentException("Object not registered: " + target);
        }
    }

    public synchronized boolean hasRegistered(Object target) {
        return registered.containsKey(target);
    }

    public void post(String tag, Object event) {
        List<Subscriber> matching = new ArrayList<>();
        synchronized (this) {
            for (List<Subscriber> subscribers : registered.values()) {
                for (Subscriber subscriber : subscribers) {
                    if (subscriber.tag.equals(tag) && subscriber.type.isInstance(event)) {
                        matching.add(subscriber);
                    }
                }
            }
        }
        for (final Subscriber subscriber : matching) {
            final Object e = event;
            // Only MAIN_THREAD exists: always a post to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (isLive(subscriber)) {
                        subscriber.invoke(e);
                    }
                }
            });
        }
    }

    private synchronized boolean isLive(Subscriber subscriber) {
        List<Subscriber> subscribers = registered.get(subscriber.target);
        return subscribers != null && subscribers.contains(subscriber);
    }

    private static List<Subscriber> findSubscribers(Object target) {
        List<Subscriber> found = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Class<?> c = target.getClass(); c != null && !isPlatformClass(c); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1) {
                    throw new IllegalArgumentException("@Subscribe method needs exactly one parameter: " + method);
                }
                if (!seen.add(method.getName() + "(" + params[0].getName() + ")")) {
                    continue;
                }
                method.setAccessible(true);
                for (Tag tag : subscribe.tags()) {
                    found.add(new Subscriber(target, method, tag.value(), boxed(params[0])));
                }
            }
        }
        return found;
    }

    private static boolean isPlatformClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }

    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }

    private static final class Subscriber {
        final Object target;
        final Method method;
        final String tag;
        final Class<?> type;

        Subscriber(Object target, Method method, String tag, Class<?> type) {
            this.target = target;
            this.method = method;
            this.tag = tag;
            this.type = type;
        }

        void invoke(Object event) {
            try {
                method.invoke(target, event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            }
        }
    }
}
