/*
 * Holds no fields, so only its type tells receivers what happened.
 */
package com.free.allconnect.event;

public class PingFinishedEvent {
}
