/*
 * Runs the system ping command against one address and collects its output into a PingBean. ping
 * fills in defaults (3 packets, 10-second deadline, result false), and doPing executes the
 * command, logs and appends each output line, and keeps the text after the last "time=" seen. A
 * zero exit status sets result true; a nonzero one clears pingTime and sets result false.
 */
package com.calbenor.base.net.socket.ping;

import android.util.Log;

import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.IoUtils;
import com.calbenor.base.util.log.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Ping {

    /**
     * pingTime starts as the current time in milliseconds and is replaced by a parsed round-trip
     * value or by null.
     */
    public static PingBean ping(String ip) {
        PingBean pingBean = PingBean.builder().ip(ip).pingCount(3).pingTime(String.valueOf(System.currentTimeMillis()))
                .pingWtime(10).result(false).resultBuffer(new StringBuffer()).build();

        return doPing(pingBean);
    }


    private static PingBean doPing(PingBean pingBean) {
        Process process = null;
        BufferedReader bufferedReader = null;
        // -c 发送的数据包数量 -w 超时时间 -v可选 -s包大小
        String cmdStr = "ping -c " + pingBean.getPingCount() + " -w " + pingBean.getPingWtime() + " " + pingBean.getIp();
        try {

            // exec splits the command on whitespace, so ip has to be a single token.
            process = Runtime.getRuntime().exec(cmdStr);
            if (process == null) {
                Logger.error("MGSocket", "ping fail:process is null.");
                appendLog(pingBean.getResultBuffer(), "ping fail:process is null.");
                pingBean.setPingTime(null);
                pingBean.setResult(false);
                return pingBean;
            }

            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // Reading stdout to the end before waitFor keeps the process from blocking on a full
            // output pipe.
            while ((line = bufferedReader.readLine()) != null) {
                Logger.info("MGSocket", line);
                appendLog(pingBean.getResultBuffer(), line);
                String lineInfo = parseTime(line);
                if (!CollectionUtils.isEmpty(lineInfo)) {
                    pingBean.setPingTime(lineInfo);
                }
            }

            int status = process.waitFor();
            if (status == 0) {
                Logger.info("MGSocket", "exec cmd success:" + cmdStr);
                appendLog(pingBean.getResultBuffer(), "exec cmd success:" + cmdStr);
                pingBean.setResult(true);
            } else {
                Logger.error("MGSocket", "exec cmd fail.");
                appendLog(pingBean.getResultBuffer(), "exec cmd fail.");
                pingBean.setPingTime(null);
                pingBean.setResult(false);
            }
            Log.i("MGSocket", "exec finished.");
            appendLog(pingBean.getResultBuffer(), "exec finished.");
        } catch (Throwable t) {
            Logger.error("MGSocket", "" + t.getMessage());
        } finally {
            Logger.info("MGSocket", "ping exit.");
            IoUtils.closeQuietly(bufferedReader);
            if (process != null) {
                // destroy runs on every path, so the child process does not outlive the call.
                process.destroy();
            }
        }

        return pingBean;
    }

    private static void appendLog(StringBuffer sb, String log) {
        if (sb != null) {
            sb.append(log).append("\n");
        }
    }

    /**
     * Returns the text after the last "time=" in the line, so "time=12.3 ms" gives "12.3 ms", and
     * null when there is none.
     */
    private static String parseTime(String line) {
        String time = null;
        String[] datas = line.split("\n");

        for (String data : datas) {
            if (data.contains("time=")) {
                time = data.substring(data.indexOf("time=") + "time=".length());
                Logger.info("MGSocket", time);
            }
        }

        return time;
    }


}
