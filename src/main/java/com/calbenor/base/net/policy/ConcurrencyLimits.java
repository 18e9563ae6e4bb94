/*
 * Holds three fixed tables that give each request type a value the dispatcher uses as a message
 * delay, and keeps one table active. The dispatcher reads the active entry through limitFor and
 * switches tables through setLevel. The tables are filled once in the static block and shared by
 * every instance, subclasses included.
 */
package com.calbenor.base.net.policy;

import java.util.HashMap;

class ConcurrencyLimits {
    /**
     * Created lazily by double-checked locking in getInstance. It is volatile so that a thread
     * seeing a non-null reference also sees a fully constructed object.
     */
    private static volatile ConcurrencyLimits instance = null;
    private static HashMap<MGHttpType, Integer> normalLimits;
    private static HashMap<MGHttpType, Integer> highLimits;
    private static HashMap<MGHttpType, Integer> lowLimits;

    static {
        // As HttpDispatcher.sendDelayed reads these values, a positive value delays a message by
        // that many milliseconds, zero sends it at once, and a negative value puts it at the front
        // of the queue. So under this normal table a LOG message waits 10 ms and an UPLOAD message
        // jumps the queue.
        normalLimits = new HashMap<>();
        normalLimits.put(MGHttpType.LOG, 10);
        normalLimits.put(MGHttpType.IMAGE, 1);
        normalLimits.put(MGHttpType.COMMON, 0);
        normalLimits.put(MGHttpType.UPLOAD, -1);

        highLimits = new HashMap<>();
        highLimits.put(MGHttpType.LOG, 100);
        highLimits.put(MGHttpType.IMAGE, 10);
        highLimits.put(MGHttpType.COMMON, 0);
        highLimits.put(MGHttpType.UPLOAD, -1);

        lowLimits = new HashMap<>();
        lowLimits.put(MGHttpType.LOG, 500);
        lowLimits.put(MGHttpType.IMAGE, 20);
        lowLimits.put(MGHttpType.COMMON, 0);
        lowLimits.put(MGHttpType.UPLOAD, -1);
    }

    public static ConcurrencyLimits getInstance() {
        if (null == instance) {
            synchronized (ConcurrencyLimits.class) {
                if (null == instance) {
                    instance = new ConcurrencyLimits();
                }
            }
        }
        return instance;
    }

    ConcurrencyLimits() {
        this.setLimitMap(normalLimits);
    }

    /**
     * Reads from whichever map setLevel or setLimitMap last installed; the constructor installs
     * the normal table.
     */
    int limitFor(MGHttpType type) {
        return this.getLimitMap().get(type);
    }

    /**
     * Level 2 selects the high table and 3 the low table; any other value, 1 and 0 included, falls
     * back to normal. For example, setLevel(3) makes limitFor(IMAGE) return 20.
     */
    void setLevel(int concurrency) {
        switch (concurrency) {
            case 2:
                this.setLimitMap(highLimits);
                break;
            case 3:
                this.setLimitMap(lowLimits);
                break;
            default:
                this.setLimitMap(normalLimits);
                break;
        }
    }

    /**
     * Refers to one of the shared maps or a subclass's own map, so later puts into that map show
     * through limitFor.
     */
    private HashMap<MGHttpType, Integer> activeLimits;

    void setLimitMap(HashMap<MGHttpType, Integer> limits) {
        this.activeLimits = limits;
    }

    private HashMap<MGHttpType, Integer> getLimitMap() {
        return this.activeLimits;
    }
}
