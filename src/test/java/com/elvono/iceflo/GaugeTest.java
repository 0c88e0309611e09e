/*
 * Builds an STPActivity without starting it, calls CalculateGauge with day fractions and checks
 * the percentage and pinned-flag fields it leaves. The three cases are well-spaced sections,
 * crowded sections and needles at or past the scale end.
 */
package com.elvono.iceflo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** STPActivity.CalculateGauge: section starts and needles as percentages of a scale running to 115% of the amber end. */
@RunWith(RobolectricTestRunner.class)
public class GaugeTest {

    private static STPActivity gauge(float green, float amber, float yellow, float imp, float bo, float bowc) {
        // Robolectric's buildActivity(...).get() returns the instance without calling onCreate, so
        // only CalculateGauge sets the checked fields.
        STPActivity stp = Robolectric.buildActivity(STPActivity.class).get();
        stp.CalculateGauge(green, amber, yellow, imp, bo, bowc);
        return stp;
    }

    @Test
    public void sectionsFarApartStayWhereTheyFall() {
        // The Core Network Upgrade's gauge: amber ends at 0.3125 of a day, so the scale runs to 0.359375.
        STPActivity stp = gauge(0.25f, 0.3125f, 0.2708f, 0.2778f, 0.3125f, 0.3438f);
        // Each expected value is its input over 0.359375, for example 0.2708 / 0.359375 gives
        // 75.353.
        assertEquals(69.565f, stp.yellowStartPercent, 0.01f);
        assertEquals(75.353f, stp.amberStartPercent, 0.01f);
        assertEquals(86.957f, stp.redStartPercent, 0.01f);
        assertEquals(77.300f, stp.impNeedlePerc, 0.01f);
        assertFalse(stp.impYN || stp.boYN || stp.bwcYN);
    }

    @Test
    public void sectionsCloseTogetherAreMovedApart() {
        STPActivity stp = gauge(1.9542f, 1.9806f, 1.9681f, 0f, 0f, 0f);
        // Plain ratios over 1.9806 × 1.15 = 2.27769 would be 85.797, 86.408 and 86.957, and the
        // expected values move the first down and the last up by three points.
        assertEquals(82.797f, stp.yellowStartPercent, 0.01f);
        assertEquals(86.408f, stp.amberStartPercent, 0.01f);
        assertEquals(89.957f, stp.redStartPercent, 0.01f);
    }

    @Test
    public void needlesAtOrPastTheEndOfTheScaleArePinned() {
        // The imp value equals the scale end and bo passes it, so both are pinned, while bowc
        // stops just short.
        STPActivity stp = gauge(0.25f, 0.3125f, 0.2708f, 0.359375f, 0.4f, 0.3593f);
        assertTrue(stp.impYN);
        assertTrue(stp.boYN);
        assertFalse(stp.bwcYN);
    }
}
