package com.calbenor.base.net.socket;

import com.calbenor.base.util.log.Logger;

/**
 * Sends both info and debug socket messages to Logger.debug under the tag "MGSocket".
 */
public class SocketLog {
    public static void logInfo(String info) {
        Logger.debug("MGSocket", info);
    }

    public static void logDebug(String info) {
        Logger.debug("MGSocket", info);
    }
}
