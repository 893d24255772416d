/*
 * Tests RegisterInfo's validity window, and how Product derives registration and validity from its
 * infos list when time is shifted by the static server-time offset. The @After method resets that
 * shared offset to zero.
 */
package cn.prirenix.app.application.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Test;

/** A registration's validity window and a subject's validity in server time (model only; the app stays in trial). */
public class ProductTest {
    /**
     * One day in milliseconds, held as a long so that products such as 20 * DAY do not overflow
     * int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @After
    public void resetServerTime() {
        RegisterInfo.serverTimeValue = 0;
    }

    @Test
    public void registrationWindowIncludesBothBounds() {
        RegisterInfo info = info(1000, 2000);
        // Both ends of the window count: 1000 and 2000 are inside, 999 and 2001 are outside.
        assertFalse(info.isValid(999));
        assertTrue(info.isValid(1000));
        assertTrue(info.isValid(2000));
        assertFalse(info.isValid(2001));
    }

    @Test
    public void subjectValidityFollowsServerTime() {
        long now = System.currentTimeMillis();
        // A product with no infos is unregistered, not valid, and has an unknown expiry.
        Product product = new Product();
        assertFalse(product.isRegister());
        assertFalse(product.isValid());
        assertEquals("未知", product.getExpireString());

        product.infos = new ArrayList<>();
        product.infos.add(info(now - 20 * DAY, now - 10 * DAY));
        // Any info makes the product registered, even when that info has expired.
        assertTrue(product.isRegister()); // expired, but registered
        assertFalse(product.isValid());
        // With an offset of −15 days, server now falls inside the window from now−20 to now−10
        // days, so the first info counts.
        RegisterInfo.serverTimeValue = -15 * DAY; // the server's clock is 15 days behind the device's
        assertTrue(product.isValid());

        RegisterInfo.serverTimeValue = 0;
        product.infos.add(info(now + 10 * DAY, now + 20 * DAY));
        // The second window runs from 10 to 20 days ahead; at zero offset neither window covers
        // today.
        assertFalse(product.isValid()); // not yet in force
        RegisterInfo.serverTimeValue = 15 * DAY;
        // An offset of +15 days lands in the second window, and the expiry string shows its end,
        // now + 20 days.
        assertTrue(product.isValid());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(now + 20 * DAY)), product.getExpireString());
    }

    private static RegisterInfo info(long valid, long expire) {
        RegisterInfo info = new RegisterInfo();
        info.validTime = new Date(valid);
        info.expireTime = new Date(expire);
        return info;
    }
}
