/*
 * Reads SocketProbe's state: k2 tells whether it holds a server socket, and k3 is 2 once the probe
 * has marked itself caught.
 */
package com.calbenor.base.manager.hawk;

public class SocketModeCheck implements HawkChecker {

  @Override
  public Item check() {
    Item item = new Item();
    item.k1 = "SOCKET";
    item.k2 = "as " + (SocketProbe.isServerRunning() ? "server" : "client");
    item.k3 = SocketProbe.isCaught() ? 2 : 1;
    return item;
  }
}
