package com.quadenix.andutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import servers.OutsideServers;

public class UtilTest {

    private static String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    @Test
    public void dateWindowIncludesBothDays() {
        assertTrue(Util.dateCompareToday(day(-3), day(3)));
        assertTrue(Util.dateCompareToday(day(0), day(0)));
        assertFalse(Util.dateCompareToday(day(1), day(5)));
        assertFalse(Util.dateCompareToday(day(-5), day(-1)));
        assertFalse(Util.dateCompareToday("2026/12/01", day(3)));
    }

    @Test
    public void notifyTimeIsTheNext1325() {
        long now = System.currentTimeMillis();
        long at = Util.getCalendarNotify();
        assertTrue(at > now - 1000 && at <= now + 24L * 60 * 60 * 1000);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(at);
        assertEquals(13, cal.get(Calendar.HOUR_OF_DAY));
        assertEquals(25, cal.get(Calendar.MINUTE));
        assertEquals(0, cal.get(Calendar.SECOND));
    }

    @Test
    public void storeVersionFromTheDetailsPage() throws Exception {
        OutsideServers servers = new OutsideServers();
        servers.putStoreVersion("com.quadenix.game", "1.4.2");
        assertEquals("1.4.2", Util.getMarketVersionFast("com.quadenix.game"));
        assertNull(Util.getMarketVersionFast("com.quadenix.unknown"));
        servers.stop();
        assertNull(Util.getMarketVersionFast("com.quadenix.game"));
    }
}
