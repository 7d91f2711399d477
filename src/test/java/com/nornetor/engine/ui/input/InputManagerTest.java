package com.nornetor.engine.ui.input;

import static org.junit.Assert.assertArrayEquals;

import com.nornetor.b.ak.b.event.TypedEvent;
import com.nornetor.engine.event.Event;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class InputManagerTest {

    /** A posted key reaches the filter with its kind (1 down, 2 up) as the event's type and its code as the key's. */
    @Test
    public void postedKeysReachTheFilterWithKindAndCode() {
        InputManager input = new InputManager() { };
        List<Integer> seen = new ArrayList<>();
        input.setFilter(new InputFilter() {
            @Override
            public boolean accepts(Event e) {
                return true;
            }

            @Override
            public void process(Event e) {
                seen.add(e.type);
                seen.add(((TypedEvent) e).type);
            }
        });
        input.postEvent(1, 65541);
        input.postEvent(2, 65541);
        input.setMode(33);
        assertArrayEquals(new Object[] {1, 65541, 2, 65541}, seen.toArray());
    }
}
