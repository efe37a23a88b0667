/*
 * Unread total; MessageIdCodec.saveMessages sets it and posts it on RxBus.
 */
package com.dorrezo.reader.events;

public class MsgCountEvent {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
