package com.miremex.cloud.util.os;

/**
 * Checked failure of an operating-system step (see {@link OSRunnable}).
 */
public class OSException extends Exception {
}
