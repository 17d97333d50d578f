/*
 * Holds no fields, so only its type tells receivers what happened.
 */
package com.free.base.event;

public class ReportEvent {
}
