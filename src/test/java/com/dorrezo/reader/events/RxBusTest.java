package com.dorrezo.reader.events;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class RxBusTest {

    @Test
    public void deliversAPostOnlyToSubscribersOfItsType() {
        final List<Object> received = new ArrayList<>();
        Subscription deletes = RxBus.getInstance().toObservable(1, DeleteEvent.class).subscribe(new Action1<DeleteEvent>() {
            @Override
            public void call(DeleteEvent event) {
                received.add(event);
            }
        });
        Subscription networks = RxBus.getInstance().toObservable(1, NetworkStateEvent.class).subscribe(new Action1<NetworkStateEvent>() {
            @Override
            public void call(NetworkStateEvent event) {
                received.add(event);
            }
        });
        DeleteEvent event = new DeleteEvent();
        RxBus.getInstance().post(event);
        deletes.unsubscribe();
        networks.unsubscribe();

        assertEquals(1, received.size());
        assertSame(event, received.get(0));
    }
}
