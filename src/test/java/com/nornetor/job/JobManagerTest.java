package com.nornetor.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nornetor.b.resource.ResourceBank;
import com.nornetor.game.screens.ProductCatalog;
import org.junit.Test;

/** The store's event rules: what the market's answers do to a product and to the store. */
public class JobManagerTest {

    /** A store selling one catalog product, fed market answers as the market manager posts them. */
    private static class Store extends JobManager {
        final Job product = ProductCatalog.getProduct("remove_adverts");

        Store() {
            super(new ResourceBank());
            start(null, null);
            registerJob(product);
        }

        // The job records' file is left out here: nothing is saved or read.
        @Override
        public boolean verify() {
            return false;
        }

        @Override
        public boolean verifyAll() {
            return true;
        }

        void answer(int type, int status) {
            if (type == 0) {
                postStart(status);
            } else if (type == 1) {
                postJobEvent(product, status);
            } else {
                postJobEventAt(product, status, 1L);
            }
            setMode(33);
        }
    }

    @Test
    public void onlyAPurchasedOrderMakesTheProductOwned() {
        Store store = new Store();
        assertTrue(store.activate(store.product));
        assertEquals(1, store.product.getState());
        store.answer(1, 1);
        assertEquals("a canceled request puts the product back", 0, store.product.getState());
        store.answer(3, 1);
        assertFalse("a canceled order does not own it", store.product.isFinished());
        store.answer(3, 0);
        assertTrue("a purchased order owns it", store.product.isFinished());
    }

    @Test
    public void aStoreThatIsNotConnectedSellsNothing() {
        Store store = new Store();
        assertEquals(2, store.getStatus());
        assertEquals(1, store.getQueuedCount());
        store.answer(0, 3);
        assertEquals(4, store.getStatus());
        assertEquals("an unavailable market shows no store", 0, store.getQueuedCount());
        assertFalse(store.activate(store.product));
    }
}
