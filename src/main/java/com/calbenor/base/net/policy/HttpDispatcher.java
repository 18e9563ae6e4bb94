/*
 * Routes each tracked call through one background Handler thread to the client registered for its
 * request type, or to the call's own delegate when none is registered. dispatch turns the call's
 * tag type into a message whose what field is the type ordinal, and posts it with the delay the
 * current limits table gives for that type; handleMessage then picks a route by type. The dispatch
 * level set through setLevel drives both the idle check and the level-3 limit step. setLevel also
 * pushes the level to every registered client and to the limits table. The instance is a lazily
 * created singleton.
 */
package com.calbenor.base.net.policy;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.ConcurrentHashMap;

class HttpDispatcher implements Throttle {
    private static volatile HttpDispatcher instance = null;
    /**
     * Keyed by request type, written through putClient and read on the handler thread, so a
     * concurrent map is used.
     */
    private ConcurrentHashMap<MGHttpType, PolicyBase> clientMap;
    /**
     * Starts as the shared ConcurrencyLimits instance; setLimitsOrDefault can swap in another
     * table such as HttpPolicyManager.
     */
    private ConcurrencyLimits limits;
    private CallPolicy callPolicy;

    static HttpDispatcher getInstance() {
        if (null == instance) {
            synchronized (HttpDispatcher.class) {
                if (null == instance) {
                    instance = new HttpDispatcher();
                }
            }
        }
        return instance;
    }

    private DispatchHandler handler;

    class DispatchHandler extends Handler {
        DispatchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.what holds the ordinal set in dispatch or routeImage, so values()[what] recovers
            // the type. IMAGE and LOG take the idle-gated route, UPLOAD applies limits before
            // queuing, and everything else is queued directly.
            switch (MGHttpType.values()[msg.what]) {
                case IMAGE:
                case LOG:
                    routeImage((TrackedCall) msg.obj, MGHttpType.values()[msg.what]);
                    break;
                case UPLOAD:
                    routeUpload((TrackedCall) msg.obj, MGHttpType.values()[msg.what]);
                    break;
                case COMMON:
                default:
                    routeDefault((TrackedCall) msg.obj, MGHttpType.values()[msg.what]);
                    break;
            }

            super.handleMessage(msg);
        }
    }

    private HttpDispatcher() {
        // The thread is started before its looper is requested so the handler is bound to a
        // running loop. Every dispatched message is handled on this one thread.
        HandlerThread thread = new HandlerThread("MGHttp dispatcher", Process.THREAD_PRIORITY_DEFAULT);
        thread.start();
        this.handler = new DispatchHandler(thread.getLooper());
        this.setClientMap(new ConcurrentHashMap<MGHttpType, PolicyBase>());
        this.setLimits(ConcurrencyLimits.getInstance());
        // At level 1 isIdle reports true and applyLimits does nothing, so calls pass straight
        // through until setLevel changes it.
        setDispatchLevel(1);

        // Hands this dispatcher to a new CallPolicy as its Throttle.
        Throttle throttle = this;
        (callPolicy = new CallPolicy(null)).setThrottle(throttle);
    }

    synchronized void putClient(PolicyBase client, MGHttpType type) {
        this.getClientMap().put(type, client);
    }

    PolicyBase getClient(MGHttpType type) {
        return this.getClientMap().get(type);
    }

    /**
     * A call with no tag is treated as an idle, cancelable request; the two-argument RequestTag
     * constructor makes its type COMMON. With the normal table COMMON has limit 0, so such a
     * message is sent at once.
     */
    void dispatch(TrackedCall call) {
        RequestTag tag = call.getPriority();
        if (null == tag) {
            tag = new RequestTag(MGHttpPriority.IDLE, true);
        }

        Message msg = handler.obtainMessage();
        msg.what = tag.getType().ordinal();
        msg.obj = call;
        int limit = this.getLimits().limitFor(tag.getType());
        sendDelayed(msg, limit);
    }

    /**
     * Order matters: the dispatcher's own level is set first, then every registered client, then
     * the limits table. When HttpPolicyManager is the table, its setLevel does nothing, so its
     * type limits stay in force.
     */
    @Override
    public void setLevel(int level) {
        setDispatchLevel(level);
        propagateLevel(level);
        this.getLimits().setLevel(level);
    }

    @Override
    public void setPaused(boolean paused) {

    }

    ConcurrencyLimits getLimits() {
        return this.limits;
    }

    private void setLimits(ConcurrencyLimits limits) {
        this.limits = limits;
    }

    ConcurrentHashMap<MGHttpType, PolicyBase> getClientMap() {
        return clientMap;
    }

    private void setClientMap(ConcurrentHashMap<MGHttpType, PolicyBase> clientMap) {
        this.clientMap = clientMap;
    }

    /**
     * Passing null restores the shared ConcurrencyLimits instance. HttpPolicyManager passes itself
     * when enabled and null when disabled.
     */
    void setLimitsOrDefault(ConcurrencyLimits limits) {
        if (null != limits) {
            setLimits(limits);
        } else {
            setLimits(ConcurrencyLimits.getInstance());
        }
    }

    private int dispatchLevel;

    private void setDispatchLevel(int dispatchLevel) {
        this.dispatchLevel = dispatchLevel;
    }

    private int getDispatchLevel() {
        return this.dispatchLevel;
    }

    // positive: delay in ms, zero: send now, negative: put at the front of the queue
    private void sendDelayed(Message msg, int delay) {
        if (delay > 0) {
            handler.sendMessageDelayed(msg, delay);
        }

        if (delay == 0) {
            handler.sendMessage(msg);
        }

        if (delay < 0) {
            handler.sendMessageAtFrontOfQueue(msg);
        }
    }

    /**
     * When the level counts as idle, the call is queued now. Otherwise the image queue gets
     * setProxyHost("") and the same call is reposted with the IMAGE limit as its delay, so it
     * comes back here on the handler thread until isIdle returns true. LOG calls take this path
     * too, yet their delay comes from the IMAGE entry. For example, that is 10 ms under the high
     * table.
     */
    private void routeImage(TrackedCall call, MGHttpType type) {

        if (this.isIdle()) {
            this.routeDefault(call, type);
        } else {
            CallQueue queue = (CallQueue) this.getClientMap().get(type);
            if (null != queue) {
                queue.setProxyHost("");
            }

            Message msg = handler.obtainMessage();
            msg.what = type.ordinal();
            msg.obj = call;
            int limit = this.getLimits().limitFor(MGHttpType.IMAGE);
            sendDelayed(msg, limit);
        }
    }

    /**
     * Runs the level-3 step first, then queues on the registered UPLOAD client. With no client,
     * the call is enqueued on its own delegate with its callback.
     */
    private void routeUpload(TrackedCall call, MGHttpType type) {
        CallQueue queue = (CallQueue) this.getClientMap().get(type);
        applyLimits();
        if (null != queue) {
            queue.enqueue(call);
        } else {
            call.getDelegate().enqueue(call.getCallback());
        }
    }


    /**
     * Falls back to enqueuing on the call's own delegate with its callback when no client is
     * registered for the type.
     */
    private void routeDefault(TrackedCall call, MGHttpType type) {
        CallQueue queue = (CallQueue) this.getClientMap().get(type);
        if (null != queue) {
            queue.enqueue(call);
        } else {
            call.getDelegate().enqueue(call.getCallback());
        }
    }

    /**
     * Acts only at level 3: each type with a positive limit and a registered client gets
     * setProxyHost(""). Under the low table LOG (500) and IMAGE (20) qualify, while COMMON (0) and
     * UPLOAD (-1) do not.
     */
    private void applyLimits() {
        switch (getDispatchLevel()) {
            case 3:
                for (MGHttpType type : MGHttpType.values()) {
                    int limit = this.getLimits().limitFor(type);
                    CallQueue queue = (CallQueue) this.getClientMap().get(type);
                    if (limit > 0 && null != queue) {
                        queue.setProxyHost("");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Level 2 is idle when neither COMMON nor UPLOAD has queued calls, and level 3 when neither
     * has running calls; a missing client counts as empty. Any other level, including the initial
     * 1, is idle.
     */
    private boolean isIdle() {
        boolean result = false;

        CallQueue common = (CallQueue) this.getClientMap().get(MGHttpType.COMMON);
        CallQueue upload = (CallQueue) this.getClientMap().get(MGHttpType.UPLOAD);

        switch (getDispatchLevel()) {
            case 2:
                result = (null == common || common.getQueued().size() == 0) && (null == upload || upload.getQueued().size() == 0);
                break;
            case 3:
                result = (null == common || common.getRunning().size() == 0) && (null == upload || upload.getRunning().size() == 0);
                break;
            default:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Holds the same lock as putClient, so no client is registered while the level is being pushed
     * to each existing one.
     */
    private synchronized void propagateLevel(int level) {
        for (PolicyBase client : getClientMap().values()) {
            client.setConcurrency(level);
        }
    }
}
