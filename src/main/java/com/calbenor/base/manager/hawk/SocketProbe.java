/*
 * Detects a second copy of this probe on the device through a localhost handshake.
 * probeOtherServers first connects to each port as a client and sends a hello line. If no port
 * answers with the expected reply, it calls startServer, which binds a free port from the same
 * list and answers each connection. Either side that completes the exchange sets the static caught
 * flag that SocketModeCheck reads.
 */
package com.calbenor.base.manager.hawk;

import android.util.Log;

import com.google.android.gms.common.util.IOUtils;
import com.calbenor.base.util.CollectionUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 充当Socket探测器的角色,
 * 当发现应用互为client与server,且互相探测识别时，标记为caught
 */
public class SocketProbe {

  private static int[] ports = new int[]{
      2333, 9527, 4399
  };

  private static final String TAG = SocketProbe.class.getSimpleName();

  private static ExecutorService executor = Executors.newCachedThreadPool();
  private static ServerSocket serverSocket;
  private static String serverReply = "Legends";
  private static String clientHello = "NeverDie";

  private static boolean caught = false;

  /*  做server的loop  */
  private static void startServer() {
    // Runs on the pool so the caller returns at once, and a non-null serverSocket means a server
    // is already bound.
    executor.execute(() -> {
      if (isServerRunning()) {
        return;
      }
      Socket client;
      bindServerSocket();
      if (serverSocket == null) {
        Log.e(TAG, "server create fail");
        return;
      }
      Log.e(TAG, "server started at " + serverSocket.getLocalPort());
      try {
        // Each accepted client is handed to serveClient on another thread so accepting resumes at
        // once. Only an IOException ends the loop, and it also clears serverSocket.
        while (true) {
          client = serverSocket.accept();
          serveClient(client);
          Log.e(TAG, "socket connected");
        }
      } catch (IOException exception) {
        exception.printStackTrace();
        closeServerSocket();
      } finally {
        IOUtils.closeQuietly(serverSocket);
      }
    });
  }

  /**
   * 依次尝试绑定端口，绑不上时尝试下一个
   */
  synchronized private static void bindServerSocket() {
    // Keeps the first port that binds. If all three fail, serverSocket keeps its previous value,
    // which is null on first use.
    for (int port : ports) {
      try {
        serverSocket = new ServerSocket(port);
        break;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  synchronized private static void closeServerSocket() {
    serverSocket = null;
  }

  public static  boolean isServerRunning() {
    return serverSocket != null;
  }

  /*  做server的处理  */
  private static void serveClient(Socket client) {
    executor.execute(() -> {
      // The server sends its reply word first, then marks caught only if the single line read back
      // equals the hello word.
      sendLine(client, serverReply);
      // 读取，可能为空
      String received = readLine(client);
      if (received != null && !CollectionUtils.isEmpty(received.trim())) {
        Log.e(TAG, "server rec->" + received);
        if (clientHello.equals(received)) {
          Log.e(TAG, "server is caught!");
          markCaught();
        }
      }
      IOUtils.closeQuietly(client);
    });
  }

  /*  做client的loop  */
  public static void probeOtherServers() {
    synchronized (SocketProbe.class) {
      if (isServerRunning()) {
        return;
      }
      executor.execute(() -> {
        Socket server;
        // 循环标志
        boolean aimed = false;
        // 多port循环探测
        for (int i = 0; i < ports.length; i ++) {
          server = new Socket();
          try {
            // A refused connection, or one that times out after 500 ms, throws, and the next port
            // is tried.
            server.connect(new InetSocketAddress("localhost", ports[i]), 500);
            sendLine(server, clientHello);
            String reply = readLine(server);
            if (!CollectionUtils.isEmpty(reply) && serverReply.equals(reply.trim())) {
              aimed = true;
              break;
            }
            IOUtils.closeQuietly(server);
          } catch (IOException exception) {
            exception.printStackTrace();
          }
        }

        // 循环结束标志
        if (!aimed) {
          // 未发现target，持续loop
          startServer();
        } else {
          // 发现了target
          Log.e(TAG, "client is caught!");
          // Example: with another copy serving on 9527, connecting to 2333 fails and 9527 returns
          // the reply word, so this process is marked caught without starting its own server.
          markCaught();
        }
      });
    }
  }

  /**
   * Streams stay open after a successful write because closing a socket's stream closes the
   * socket, and the caller reads from that socket next.
   */
  private static void sendLine(Socket otherSide, String sLine) {
    OutputStream out = null;
    OutputStreamWriter ow = null;
    BufferedWriter bufferedWriter = null;

    try {
      out = otherSide.getOutputStream();
      ow = new OutputStreamWriter(out);
      bufferedWriter = new BufferedWriter(ow);

      // send rec
      bufferedWriter.write(sLine + "\n");
      bufferedWriter.flush();

    } catch (IOException e) {
      IOUtils.closeQuietly(out);
      IOUtils.closeQuietly(ow);
      IOUtils.closeQuietly(bufferedWriter);
    }
  }

  /**
   * Returns null if the other side closes without sending a line, or an empty string on a read
   * error. The finally block closes the socket too.
   */
  private static String readLine(Socket otherSide) {
    InputStream in = null;
    InputStreamReader ir = null;
    BufferedReader bufferedReader = null;

    String sRes;
    try {
      // create read buffer
      in = otherSide.getInputStream();
      ir = new InputStreamReader(in);
      bufferedReader = new BufferedReader(ir);

      // blocking read
      try {
        sRes = bufferedReader.readLine();
      } catch (IOException e) {
        sRes = "";
      }

    } catch (IOException e) {
      // 读取异常
      sRes = "";
    } finally {
      IOUtils.closeQuietly(in);
      IOUtils.closeQuietly(ir);
      IOUtils.closeQuietly(bufferedReader);
    }

    return sRes;
  }

  private static void markCaught() {
    caught = true;
  }

  /**
   * Only markCaught writes this flag and nothing resets it, so it stays true once set.
   */
  public static boolean isCaught() {
    return caught;
  }
}
