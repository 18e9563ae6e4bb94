/*
 * Checked exception type that adds nothing to Exception.
 */
package com.garbeto.media.facade.record;

public class CameraDisabledException extends Exception {
}
