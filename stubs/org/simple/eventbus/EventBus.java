// Stand-in for AndroidEventBus (no registry here serves that library): one shared bus that
// delivers a posted event, on the main thread, to each registered object's @Subscriber methods
// whose tag is the post's and whose parameter takes the event (an Integer reaches an int).
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventBus {

    private static final EventBus sDefault = new EventBus();
    private final Map<Object, List<Method>> mSubscribers = new LinkedHashMap<>();

    public static EventBus getDefault() {
        return sDefault;
    }

    public synchronized void register(Object subscriber) {
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = subscriber.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscriber.class) && m.getParameterTypes().length == 1) {
                    m.setAccessible(true);
                    methods.add(m);
                }
            }
        }
        mSubscribers.put(subscriber, methods);
    }

    public synchronized void unregister(Object subscriber) {
        mSubscribers.remove(subscriber);
    }

    public void post(final Object event, final String tag) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event, tag);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(event, tag);
                }
            });
        }
    }

    private void deliver(Object event, String tag) {
        Map<Object, List<Method>> subscribers;
        synchronized (this) {
            subscribers = new LinkedHashMap<>(mSubscribers);
        }
        for (Map.Entry<Object, List<Method>> e : subscribers.entrySet()) {
            for (Method m : e.getValue()) {
                Class<?> type = m.getParameterTypes()[0];
                if (type == int.class) type = Integer.class;
                // Only the tag is read from @Subscriber, so every matching method runs on the main
                // thread, unlike AndroidEventBus, where the annotation's mode can also run it on
                // the posting thread or a background thread.
                if (m.getAnnotation(Subscriber.class).tag().equals(tag) && type.isInstance(event)) {
                    try {
                        m.invoke(e.getKey(), event);
                    } catch (Exception ex) {
                        throw new RuntimeException(ex);
                    }
                }
            }
        }
    }

}
