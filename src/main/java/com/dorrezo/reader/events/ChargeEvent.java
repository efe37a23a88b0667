package com.dorrezo.reader.events;

public class ChargeEvent {
    /** 0 when the payment succeeded. */
    public int errCode;
}
