/*
 * Stand-in for the publisher SDK's notification center (com.bigfishgames.bfglib). Observers name a
 * public method taking an NSNotification; a post reaches every observer of its name that is not
 * removed, in the order they were added, on the main thread after the delay, never inside the
 * posting call.
 */
package com.bigfishgames.bfglib;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NSNotificationCenter {
    private static final NSNotificationCenter defaultCenter = new NSNotificationCenter();

    private final Map<String, List<Object[]>> observers = new HashMap<String, List<Object[]>>();

    public static NSNotificationCenter defaultCenter() {
        return defaultCenter;
    }

    public synchronized void addObserver(Object observer, String methodName, String name, Object sender) {
        try {
            Method method = observer.getClass().getMethod(methodName, NSNotification.class);
            if (!observers.containsKey(name)) {
                observers.put(name, new ArrayList<Object[]>());
            }
            observers.get(name).add(new Object[] { observer, method });
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("no public method " + methodName + "(NSNotification)", e);
        }
    }

    public synchronized void removeObserver(Object observer) {
        for (List<Object[]> named : observers.values()) {
            for (int i = named.size() - 1; i >= 0; i--) {
                if (named.get(i)[0] == observer) {
                    named.remove(i);
                }
            }
        }
    }

    public void postNotification(final NSNotification notification, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                deliver(notification);
            }
        }, delayMs);
    }

    private void deliver(NSNotification notification) {
        List<Object[]> targets;
        synchronized (this) {
            List<Object[]> named = observers.get(notification.getName());
            targets = named == null ? new ArrayList<Object[]>() : new ArrayList<Object[]>(named);
        }
        for (Object[] target : targets) {
            try {
                ((Method) target[1]).invoke(target[0], notification);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
