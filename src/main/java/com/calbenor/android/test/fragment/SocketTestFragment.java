/*
 * Drives a raw socket test screen: buttons set the endpoint from host and port fields, send test
 * messages, start heartbeats, and send bind or unbind requests carrying the user cookie. Incoming
 * messages of selected types and socket errors reach a scrolling text log through the shared
 * socketListener, with each append posted to the main thread via AppContext.postToMain. The push
 * test sends 1000 echo messages in a posted task; each one registers a temporary callback, sends
 * on type 110 and waits on a lock for the reply.
 */
package com.calbenor.android.test.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calbenor.android.R;
import com.calbenor.android.test.debug.RandomChatSender;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.net.RequestParams;
import com.calbenor.base.net.socket.SocketMessage;
import com.calbenor.base.net.socket.SocketApi;
import com.calbenor.base.net.socket.SocketCallback;
import com.calbenor.base.net.socket.exception.ErrorEvent;
import com.calbenor.base.net.socket.internal.heartbeat.HeartbeatManager;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.thread.HandlerScheduler;

import java.io.IOException;
import java.util.Random;

public class SocketTestFragment extends Fragment {
    protected View rootView;
    private TextView logView;

    /**
     * Only these message types reach the log. The listener is registered by the heartbeat button
     * and removed again in onDestroyView().
     */
    private SocketCallback socketListener = new SocketCallback() {
        @Override
        public boolean shouldHandle(int type) {
            return type == 7 ||
                    type == 3 ||
                    type == 4 ||
                    type == 2333 ||
                    type == 2 ||
                    type == 110;
        }

        // The body is read as a string and used as a trace id. A read failure leaves it empty, and
        // empty ids are not logged, so such messages leave nothing in the view.
        @Override
        public void onMessage(final SocketMessage message) {
            String traceId = "";
            try {
                traceId = message.getBody().readString();
            } catch (IOException e) {
                e.printStackTrace();
            }

            final String finalTraceId = traceId;
            // View updates are posted to the main thread, since Android views may only be changed
            // there.
            AppContext.postToMain(() -> {
                if (logView != null && !TextUtils.isEmpty(finalTraceId)) {
                    logView.append("\n" + message.getType());
                    logView.append("\n" + finalTraceId);
                }
            });
        }

        @Override
        public void onError(final ErrorEvent event) {
            AppContext.postToMain(() -> {
                // A server response wins: its reason is logged, and the exception message is used
                // only when there is no response. With neither, nothing is appended.
                if (logView != null && (event.getResponse() != null || event.getException() != null)) {
                    if (event.getResponse() != null) {
                        logView.append("\n" + event.getResponse().getReason());
                    } else if (event.getException() != null) {
                        logView.append("\n" + event.getException().getMessage());
                    }
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sock, container, false);
            bindViews();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with addListener in the heartbeat click, so callbacks stop appending once the
        // view is destroyed.
        SocketApi.removeListener(socketListener);
    }

    private void bindViews() {
        EditText server = rootView.findViewById(R.id.server);
        EditText port = rootView.findViewById(R.id.port);
        EditText uid = rootView.findViewById(R.id.uid);

        logView = rootView.findViewById(R.id.log);
        logView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Each button re-reads host and port. An empty or non-numeric port is logged and the
        // click does nothing more.
        rootView.findViewById(R.id.handshake).setOnClickListener(view -> {
            try {
                SocketApi.setEndpoint(String.valueOf(server.getText()), Integer.parseInt(String.valueOf(port.getText())));
            } catch (NumberFormatException e) {
                logView.append("\n" + e.getMessage());
                return;
            }
            JSONObject body = new JSONObject();
            body.put("content", "test push");
            // Sends one fixed "test push" JSON body as type 110, the same type that
            // sendEchoMessage uses and that socketListener accepts.
            SocketApi.sendText(110, body.toJSONString());
        });
        rootView.findViewById(R.id.heartbeat).setOnClickListener(view -> {
            try {
                SocketApi.setEndpoint(String.valueOf(server.getText()), Integer.parseInt(String.valueOf(port.getText())));
            } catch (NumberFormatException e) {
                logView.append("\n" + e.getMessage());
                return;
            }
            // Messages only appear in the log after heartbeat has been pressed. Each press calls
            // addListener again.
            SocketApi.addListener(socketListener);
            HeartbeatManager.start();
        });
        // The 1000 iterations run in a task posted to HandlerScheduler, and each iteration can
        // wait up to 100 seconds for its echo.
        rootView.findViewById(R.id.testPush).setOnClickListener(view -> HandlerScheduler.getInstance().post(() -> {
            for (int i = 0; i != 1000; ++i) {
                sendEchoMessage(false);
            }
        }));

        ((CheckBox) rootView.findViewById(R.id.testMessage)).setChecked(RandomChatSender.isRunning());
        ((CheckBox) rootView.findViewById(R.id.testMessage)).setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked) {
                RandomChatSender.setTargetUserId(String.valueOf(uid.getText()));
                RandomChatSender.start();
            } else {
                RandomChatSender.stop();
            }
        });

        rootView.findViewById(R.id.clear).setOnClickListener(view -> logView.setText(""));
        // The port is parsed only to reject bad input. Unlike handshake and heartbeat, bind and
        // unbind never call setEndpoint, so they go to whatever endpoint was set earlier.
        rootView.findViewById(R.id.bind).setOnClickListener(view -> {
            String host = String.valueOf(server.getText());
            try {
                int portNumber = Integer.parseInt(String.valueOf(port.getText()));
            } catch (NumberFormatException e) {
                logView.append("\n" + e.getMessage());
                return;
            }
            bindSocket();
        });
        rootView.findViewById(R.id.unbind).setOnClickListener(view -> {
            String host = String.valueOf(server.getText());
            try {
                int portNumber = Integer.parseInt(String.valueOf(port.getText()));
            } catch (NumberFormatException e) {
                logView.append("\n" + e.getMessage());
                return;
            }
            unbindSocket();
        });
    }

    /**
     * Request type 3 carries the current user's cookie; unbind sends the same parameters as type
     * 4. Both types pass socketListener's filter.
     */
    private void bindSocket() {
        IUserManager userManager = ServiceRegistry.getUserManager();
        RequestParams params = new RequestParams();
        params.putParam("cookie", userManager.getCookie());
        SocketApi.sendRequest(3, params);
    }

    private void unbindSocket() {
        IUserManager userManager = ServiceRegistry.getUserManager();
        RequestParams params = new RequestParams();
        params.putParam("cookie", userManager.getCookie());
        SocketApi.sendRequest(4, params);
    }

    /**
     * Each character is drawn uniformly from the 36 entries of BASE_64, digits then A to Z; e.g.
     * nextInt returning 10 picks 'A'. Length 0 yields an empty string.
     */
    public static String randomString(int length) {
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(36);
            sb.append(BASE_64[number]);
        }
        return sb.toString();
    }

    private static final char[] BASE_64 = new char[]{'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K',
            'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    // Sends a random payload on type 110; unless sendOnly, waits for the echo and logs whether it matched.
    public void sendEchoMessage(boolean sendOnly) {
        // The length is 0 to 99, so an empty payload is possible. The one-element array lets the
        // callback hand the reply back to this method.
        final String echoMessage = randomString(new Random().nextInt(100));
        final String[] reply = {""};

        // Shared by the callback's notify and the wait below.
        final Object lock = new Object();

        SocketCallback socketCallback = new SocketCallback() {
            @Override
            public boolean shouldHandle(int type) {
                return 110 == type || 10 == type || 2333 == type;
            }

            @Override
            public void onMessage(SocketMessage message) {
                try {
                    // A parse failure or empty "content" leaves the reply as "", and the notify in
                    // finally runs whatever the outcome.
                    JSONObject body = JSONObject.parseObject(message.getBody().readString());
                    reply[0] = body.getString("content");
                    if (CollectionUtils.isEmpty(reply[0])) {
                        reply[0] = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reply[0] = "";
                } finally {
                    synchronized (lock) {
                        lock.notify();
                    }
                }
            }

            @Override
            public void onError(ErrorEvent event) {
                // An error wakes the waiter while the reply is still "", so the logged result is
                // false.
                synchronized (lock) {
                    lock.notify();
                }
            }
        };

        // The callback is added before sending so the reply can reach it; with sendOnly it is
        // never added and nothing is waited for.
        if (!sendOnly) {
            SocketApi.addListener(socketCallback);
        }
        JSONObject body = new JSONObject();
        body.put("content", echoMessage);

        SocketApi.sendText(110, body.toJSONString());
        if (!sendOnly) {
            synchronized (lock) {
                try {
                    // Waits at most 100 * 1000 ms, i.e. 100 seconds. A timeout is treated like a
                    // reply: echoMessage is compared with reply and "true" or "false" is logged.
                    lock.wait(100 * 1000);
                    AppContext.postToMain(() -> logView.append(echoMessage.equals(reply[0]) + "\n"));
                    SocketApi.removeListener(socketCallback);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
