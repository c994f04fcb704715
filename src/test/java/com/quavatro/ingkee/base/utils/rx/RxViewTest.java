package com.quavatro.ingkee.base.utils.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

@RunWith(RobolectricTestRunner.class)
public class RxViewTest {

    @Test
    public void clicksAndTextComeUntilUnsubscribed() throws Exception {
        EditText view = new EditText(RuntimeEnvironment.getApplication());
        List<Object> seen = new ArrayList<>();
        List<Subscription> subscriptions = new ArrayList<>();
        // subscribing returns at once (on a thread of its own, so that a subscribe that never returns fails the test)
        Thread subscribing = new Thread(() -> {
            subscriptions.add(RxView.clicks(view).subscribe(seen::add));
            subscriptions.add(RxView.watchText(view).subscribe(editable -> seen.add(editable.toString())));
        });
        subscribing.setDaemon(true);
        subscribing.start();
        subscribing.join(5000);
        assertFalse(subscribing.isAlive());
        view.performClick();
        view.setText("hi");
        assertEquals(2, seen.size());
        assertEquals(view, seen.get(0));
        assertEquals("hi", seen.get(1));

        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        assertFalse(view.hasOnClickListeners());
        view.setText("gone");
        assertEquals(2, seen.size());
    }
}
