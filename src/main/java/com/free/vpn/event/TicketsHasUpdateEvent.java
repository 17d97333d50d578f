/*
 * Holds no fields, so only its type tells receivers what happened.
 */
package com.free.vpn.event;

public class TicketsHasUpdateEvent {
}
