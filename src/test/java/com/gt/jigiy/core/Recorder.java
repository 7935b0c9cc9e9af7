package com.gt.jigiy.core;

import static org.junit.jupiter.api.Assertions.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A listener of any of the library's listener types that records each call as
 * "methodName[arguments]".
 */
public class Recorder implements InvocationHandler {

    public final List<String> events = new CopyOnWriteArrayList<String>();

    public <T> T as(Class<T> listenerType) {
        return listenerType.cast(Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType}, this));
    }

    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getName().equals("equals")) {
            return proxy == args[0];
        }
        if (method.getName().equals("hashCode")) {
            return System.identityHashCode(proxy);
        }
        if (method.getName().equals("toString")) {
            return "recorder";
        }
        events.add(method.getName() + (args == null ? "[]" : Arrays.toString(args)));
        return null;
    }

    /**
     * Counts the recorded calls that start with the given text, such as a method's name.
     */
    public long count(String start) {
        return events.stream().filter(e -> e.startsWith(start)).count();
    }

    /**
     * Waits for the given number of calls that start with the text and returns the last of them.
     */
    public String await(String start, int times) {
        waitUntil(() -> count(start) >= times, start);
        return events.stream().filter(e -> e.startsWith(start)).skip(times - 1).findFirst().get();
    }

    public String await(String start) {
        return await(start, 1);
    }

    public static void waitUntil(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                fail(ex);
            }
        }
    }
}
