/*
 * Provides a process-wide switch. When enabled, it installs throttled image and common clients
 * behind the dispatcher's delegating clients and makes itself the dispatcher's limits table; when
 * disabled, it undoes both. As a ConcurrencyLimits subclass it answers limitFor from its own
 * typeLimits map, which setTypeLimits fills and disabling clears. It ignores level changes.
 * setLimitsFor rebuilds either throttled client's connection pool, taking effect on that client's
 * next getClient call. It also keeps three latency lists, chosen by a concurrency level, whose
 * min, max and average readers copy them under the instance lock.
 */
package com.calbenor.base.net.policy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpPolicyManager extends ConcurrencyLimits {
    /**
     * Per-type delay values read by limitFor once this object is the dispatcher's table. Empty
     * until setTypeLimits and emptied on disable.
     */
    private HashMap<MGHttpType, Integer> typeLimits = new HashMap<>();

    /**
     * The two throttled clients, created once in the constructor and never replaced, so their pool
     * settings survive a disable and re-enable.
     */
    private HashMap<MGHttpType, PolicyBase> clients = new HashMap<>();
    /**
     * Delegates the dispatcher's IMAGE and COMMON clients held before enabling; they are restored
     * on disable.
     */
    private HashMap<MGHttpType, PolicyBase> savedClients = new HashMap<>();

    private int concurrency = 1;
    private boolean paused = false;
    private boolean enabled;
    private ManagerListener listener;

    private List<Integer> firstLatencies = new ArrayList<>();
    private List<Integer> secondLatencies = new ArrayList<>();
    private List<Integer> thirdLatencies = new ArrayList<>();

    /**
     * Holder idiom: the instance is created when getInstance first touches ManagerHolder, and
     * class initialization runs that once.
     */
    private static class ManagerHolder {
        static HttpPolicyManager instance = new HttpPolicyManager();
    }

    public static HttpPolicyManager getInstance() {
        return ManagerHolder.instance;
    }

    private HttpPolicyManager() {
        clients.put(MGHttpType.IMAGE, new ThrottledImageClient());
        clients.put(MGHttpType.COMMON, new ThrottledCommonClient());
    }

    public void setListener(ManagerListener listener) {
        this.listener = listener;
    }

    /**
     * Enabling makes this object the dispatcher's limits table and swaps the throttled clients in.
     * Disabling puts the shared default table back, restores the saved delegates and forgets the
     * type limits. The listener is told after the flag is stored.
     */
    public void setEnabled(boolean newValue) {
        if (newValue) {
            HttpDispatcher.getInstance().setLimitsOrDefault(this);
            applyClientState(true);
        } else {
            HttpDispatcher.getInstance().setLimitsOrDefault((ConcurrencyLimits)null);
            applyClientState(false);
            typeLimits.clear();
        }

        this.enabled = newValue;

        if (null != listener) {
            listener.onEnabledChanged(newValue);
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * A concurrency of 0 becomes 1, so a zero request still yields a pool size and max concurrency
     * of 1; LOG and UPLOAD are ignored. For IMAGE with (4, 5), the image client gets a pool of up
     * to 4 idle connections kept 5 minutes and reports 4 as its max concurrency.
     */
    public void setLimitsFor(MGHttpType type, int concurrency, int timeout) {
        if (0 == concurrency) {
            concurrency = 1;
        }

        switch (type) {
            case IMAGE:
                ((ThrottledImageClient)clients.get(type)).configure(concurrency, timeout);
                break;
            case COMMON:
                ((ThrottledCommonClient)clients.get(type)).configure(concurrency, timeout);
                break;
        }
    }

    /**
     * Reports the throttled IMAGE or COMMON client's max concurrency (10 and 5 until configured);
     * every other type, and a missing or different client, gives 1.
     */
    public int getLimit(MGHttpType type) {
        int result = 1;
        switch (type) {
            case IMAGE:
                PolicyBase client = clients.get(type);
                if (null != client && client instanceof ThrottledImageClient) {
                    result = ((ThrottledImageClient) client).getMaxConcurrency();
                }
                break;
            case COMMON:
                client = clients.get(type);
                if (null != client && client instanceof ThrottledCommonClient) {
                    result = ((ThrottledCommonClient) client).getMaxConcurrency();
                }
                break;
            case LOG:
                result = 1;
                break;
            case UPLOAD:
                result = 1;
                break;
            default:
                result = 1;
                break;
        }
        return result;
    }

    /**
     * Also installs typeLimits as the inherited active map, though limitFor here reads typeLimits
     * directly. The dispatcher uses the values as message delays. For example, setTypeLimits(5, 0,
     * 0, -1) delays image messages 5 ms and puts upload messages at the queue front.
     */
    public void setTypeLimits(int image, int log, int common, int upload) {
        typeLimits.put(MGHttpType.IMAGE, image);
        typeLimits.put(MGHttpType.LOG, log);
        typeLimits.put(MGHttpType.COMMON, common);
        typeLimits.put(MGHttpType.UPLOAD, upload);
        this.setLimitMap(typeLimits);
    }

    @Override
    public int limitFor(MGHttpType type) {
        return typeLimits.get(type) == null ? 0 : typeLimits.get(type);
    }

    public void setConcurrency(int concurrency) {
        this.concurrency = concurrency;
    }

    public int getConcurrency() {
        return this.concurrency;
    }

    /**
     * The instance lock is reentrant, so clearAllLatencies can call this while already holding it.
     */
    public void clearThirdLatencies() {
        synchronized (this) {
            this.thirdLatencies.clear();
        }
    }

    public void clearAllLatencies() {
        synchronized (this) {
            this.firstLatencies.clear();
            this.secondLatencies.clear();
            this.clearThirdLatencies();
        }
    }

    /**
     * Copies the chosen list under the lock and computes outside it; an empty list gives 0.
     * maxLatency and averageLatency follow the same pattern.
     */
    public int minLatency(int concurrency) {
        List<Integer> latencies = new ArrayList<>();

        synchronized (this) {
            if (!latencyList(concurrency).isEmpty()) {
                latencies.addAll(latencyList(concurrency));
            }
        }

        int result = 0;
        if (!latencies.isEmpty()) {
            result = Collections.min(latencies);
        }
        return result;
    }

    public int maxLatency(int concurrency) {
        List<Integer> latencies = new ArrayList<>();

        synchronized (this) {
            if (!latencyList(concurrency).isEmpty()) {
                latencies.addAll(latencyList(concurrency));
            }
        }

        int result = 0;
        if (!latencies.isEmpty()) {
            result = Collections.max(latencies);
        }
        return result;
    }

    /**
     * Integer division truncates: latencies 10, 15 and 16 sum to 41 and give 13.
     */
    public int averageLatency(int concurrency) {
        List<Integer> latencies = new ArrayList<>();

        synchronized (this) {
            if (!latencyList(concurrency).isEmpty()) {
                latencies.addAll(latencyList(concurrency));
            }
        }

        int result = 0;
        if (!latencies.isEmpty()) {
            int sum = 0;
            for (int latency : latencies) {
                sum += latency;
            }
            result = sum / latencies.size();
        }

        return result;
    }

    /**
     * Level 1 picks the first list and 3 the third; 2 and any other value share the second.
     */
    private List<Integer> latencyList(int concurrency) {
        List<Integer> result = null;
        switch (concurrency) {
            case 1:
                result = this.firstLatencies;
                break;
            case 3:
                result = this.thirdLatencies;
                break;
            case 2:
            default:
                result = this.secondLatencies;
                break;
        }
        return result;
    }

    /**
     * Does nothing, so level changes from HttpDispatcher leave the active map as the constructor
     * or setTypeLimits set it.
     */
    @Override
    void setLevel(int level) {}

    /**
     * Enabling expects the dispatcher to hold DelegatingPolicy clients for IMAGE and COMMON: it
     * saves their current delegates and points them at the throttled clients. Disabling restores a
     * saved delegate only when the current one is still the throttled client, so a delegate
     * swapped in by other code is left alone; then it empties the saved map.
     */
    private void applyClientState(boolean newValue) {
        if (newValue) {
            DelegatingPolicy client = (DelegatingPolicy)HttpDispatcher.getInstance().getClient(MGHttpType.IMAGE);
            savedClients.put(MGHttpType.IMAGE, client.getDelegate());
            client.setDelegate(clients.get(MGHttpType.IMAGE));

            client = (DelegatingPolicy)HttpDispatcher.getInstance().getClient(MGHttpType.COMMON);
            savedClients.put(MGHttpType.COMMON, client.getDelegate());
            client.setDelegate(clients.get(MGHttpType.COMMON));
        } else {
            DelegatingPolicy client = (DelegatingPolicy)HttpDispatcher.getInstance().getClient(MGHttpType.IMAGE);
            if (client.getDelegate() instanceof ThrottledImageClient) {
                client.setDelegate(savedClients.get(MGHttpType.IMAGE));
            }

            client = (DelegatingPolicy)HttpDispatcher.getInstance().getClient(MGHttpType.COMMON);
            if (client.getDelegate() instanceof ThrottledCommonClient) {
                client.setDelegate(savedClients.get(MGHttpType.COMMON));
            }

            savedClients.clear();
        }
    }

    /**
     * Common-request client whose pool size and max concurrency come from configure.
     * setConcurrency does nothing, so dispatcher level changes do not affect it.
     */
    class ThrottledCommonClient extends HttpPolicyClient {
        private ConnectionPool connectionPool;

        void configure(int poolSize, int timeout) {
            this.connectionPool = new ConnectionPool(poolSize, timeout, TimeUnit.MINUTES);
            // The flag tells the next getClient to build a client on this new pool.
            poolDirty.set(true);
            setMaxConcurrency(poolSize);
        }

        private ConnectionPool getConnectionPool() {
            return connectionPool;
        }

        private int maxConcurrency = 5;

        @Override
        public void setConcurrency(int concurrency) {

        }

        private AtomicBoolean poolDirty = new AtomicBoolean(false);

        private volatile OkHttpClient pooledClient;

        @Override
        OkHttpClient getClient() {
            OkHttpClient client = null;
            // getAndSet lets one caller rebuild after each configure. The others reuse the cached
            // pooled client, or the base client before any configure has run.
            if (poolDirty.getAndSet(false)) {
                // newBuilder carries over the base client's other settings; only the connection
                // pool is replaced.
                OkHttpClient.Builder builder = super.getClient().newBuilder();
                builder.connectionPool(this.getConnectionPool());
                client = builder.build();
                pooledClient = client;
            } else {
                client = pooledClient != null ? pooledClient : super.getClient();
            }
            return client;
        }

        public int getMaxConcurrency() {
            return maxConcurrency;
        }

        public void setMaxConcurrency(int maxConcurrency) {
            this.maxConcurrency = maxConcurrency;
        }
    }

    /**
     * Same pool handling as the common client, with a default max concurrency of 10.
     */
    class ThrottledImageClient extends ImageHttpClient {

        private ConnectionPool connectionPool;

        void configure(int poolSize, int timeout) {
            this.connectionPool = new ConnectionPool(poolSize, timeout, TimeUnit.MINUTES);
            poolDirty.set(true);
            setMaxConcurrency(poolSize);
        }

        private ConnectionPool getConnectionPool() {
            return connectionPool;
        }

        private int maxConcurrency = 10;

        @Override
        public void setConcurrency(int concurrency) {

        }

        private AtomicBoolean poolDirty = new AtomicBoolean(false);

        private volatile OkHttpClient pooledClient;

        @Override
        OkHttpClient getClient() {
            OkHttpClient client = null;
            if (poolDirty.getAndSet(false)) {
                OkHttpClient.Builder builder = super.getClient().newBuilder();
                builder.connectionPool(this.getConnectionPool());
                client = builder.build();
                pooledClient = client;
            } else {
                client = pooledClient != null ? pooledClient : super.getClient();
            }
            return client;
        }

        @Override
        public Call newCall(Request request) {
            // IDLE image calls become cancelable while the manager is paused and non-cancelable
            // otherwise. The flag is read when the call is created, so pausing later leaves
            // existing calls as they are.
            TrackedCall call = (TrackedCall) super.newCall(request);
            RequestTag tag = call.getPriority();
            if (tag.getPriority() == MGHttpPriority.IDLE) {
                tag.setCancelable(HttpPolicyManager.this.isPaused());
            }
            return call;
        }

        public int getMaxConcurrency() {
            return maxConcurrency;
        }

        public void setMaxConcurrency(int maxConcurrency) {
            this.maxConcurrency = maxConcurrency;
        }
    }

    /**
     * Notified on every setEnabled call, including one that repeats the current value.
     */
    public interface ManagerListener {
        void onEnabledChanged(boolean enabled);
    }
}
