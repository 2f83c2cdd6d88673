package cn.com.dratavia.kpar.push;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The observers of each push topic (the names of PushNames).
 */
public class PushSubject {

    private static final PushSubject INSTANCE = new PushSubject();

    private final Map<String, List<PushObserver>> observers = new HashMap<String, List<PushObserver>>();

    public static PushSubject getInstance() {
        return INSTANCE;
    }

    public synchronized void addObserver(PushObserver observer, String... names) {
        for (String name : names) {
            List<PushObserver> list = observers.get(name);
            if (list == null) {
                list = new ArrayList<PushObserver>();
                observers.put(name, list);
            }
            if (!list.contains(observer)) {
                list.add(observer);
            }
        }
    }

    public synchronized void removeObserver(PushObserver observer, String... names) {
        for (String name : names) {
            List<PushObserver> list = observers.get(name);
            if (list != null) {
                list.remove(observer);
            }
        }
    }

    /**
     * A copy of the topic's observers, empty if it has none, so an observer may leave while it is
     * told.
     */
    public synchronized List<PushObserver> getPushObservers(String name) {
        List<PushObserver> list = observers.get(name);
        return list == null ? new ArrayList<PushObserver>() : new ArrayList<PushObserver>(list);
    }
}
