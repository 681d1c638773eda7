package com.tmall.bfeventbus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.EventBuilder;

/**
 * The host's event bus: getDefault() is the bus, post(event) hands the event to each subscriber in
 * turn on the posting thread.
 */
public class BFEventBus {
    private static final BFEventBus INSTANCE = new BFEventBus();

    public interface Subscriber {
        void onEvent(EventBuilder event);
    }

    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<Subscriber>();

    public static BFEventBus getDefault() {
        return INSTANCE;
    }

    /**
     * Subscribers are the host's: its notification centre and pages.
     */
    public void register(Subscriber subscriber) {
        subscribers.add(subscriber);
    }

    public void post(EventBuilder event) {
        for (Subscriber subscriber : subscribers) {
            subscriber.onEvent(event);
        }
    }
}
