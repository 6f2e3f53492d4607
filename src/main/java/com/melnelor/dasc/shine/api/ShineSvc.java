/*
 * Declares an empty service contract that the tamper-detection component implements.
 */
package com.melnelor.dasc.shine.api;

public interface ShineSvc {
}
