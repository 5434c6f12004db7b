/*
 * Checks DateUtil's recent-date labels. A date one day before now gives the localized yesterday
 * string, a date a year and a day back gives an empty string, and a null date gives an empty short
 * date.
 */
package com.garmefen.play.ui;

import static org.junit.Assert.assertEquals;

import com.garmefen.play.R;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    @Test
    public void onlyTheDayBeforeTodayIsYesterdayAndNoDateHasNoLabel() {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.an_yesterday), DateUtil.INSTANCE.getLocalizedRecentDate(date.getTime()));
        // a year and a day back
        date.add(Calendar.YEAR, -1);
        assertEquals("", DateUtil.INSTANCE.getLocalizedRecentDate(date.getTime()));
        assertEquals("", DateUtil.INSTANCE.getLocalizedShortDate(null));
    }
}
