/*
 * Empty event type; it signals by arriving and carries no values.
 */
package com.dorrezo.reader.events;

public class RefreshEvent {
}
