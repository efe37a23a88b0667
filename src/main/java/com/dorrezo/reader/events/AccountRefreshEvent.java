/*
 * Empty event class: it carries no data, so its type is the whole signal.
 */
package com.dorrezo.reader.events;

public class AccountRefreshEvent {
}
