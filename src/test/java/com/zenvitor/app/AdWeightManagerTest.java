/*
 * Checks how AdWeightManager chooses between providers after a lopsided history. It reports 30
 * failures for ylh and 30 successes at eCPM 1500 for csj, then draws 4000 times from the pair. ylh
 * must still be picked at least once, but less than a fifth as often as csj.
 */
package com.zenvitor.app;

import static org.junit.Assert.assertTrue;

import com.zenvitor.app.adManager.AdWeightManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdWeightManagerTest {
    @Test
    public void aFailingProviderIsChosenLessOftenButStaysSelectable() {
        AdWeightManager weights = AdWeightManager.getInstance();
        for (int i = 0; i < 30; i++) {
            weights.reportAdFail(adProvider.ylh);
            weights.reportAdSuccess(adProvider.csj, 1500);
        }
        Map<adProvider, Integer> chosen = new EnumMap<>(adProvider.class);
        List<adProvider> candidates = List.of(adProvider.csj, adProvider.ylh);
        for (int i = 0; i < 4000; i++) {
            chosen.merge(weights.selectProvider(candidates), 1, Integer::sum);
        }
        // The map's toString is the failure message, so a failed assertion shows both counts.
        assertTrue(chosen.toString(), chosen.getOrDefault(adProvider.ylh, 0) > 0);
        assertTrue(chosen.toString(), chosen.get(adProvider.ylh) * 5 < chosen.get(adProvider.csj));
    }
}
