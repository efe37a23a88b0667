/*
 * Field-free signal event, selected by its class alone on the bus.
 */
package com.dorrezo.reader.events;

public class PageStatusRefreshEvent {
}
