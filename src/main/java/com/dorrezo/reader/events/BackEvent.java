/*
 * Field-free event; a receiver can only react to its arrival.
 */
package com.dorrezo.reader.events;

public class BackEvent {
}
