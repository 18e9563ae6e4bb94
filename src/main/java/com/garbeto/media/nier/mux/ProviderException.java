/*
 * Checked exception that read raises when the next file in a concatenation cannot be opened.
 */
package com.garbeto.media.nier.mux;

public class ProviderException extends Exception {

  private static final long serialVersionUID = 186789797247682685L;

  public ProviderException(String message) {
    super(message);
  }
}
