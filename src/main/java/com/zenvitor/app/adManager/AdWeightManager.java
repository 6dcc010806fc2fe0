package com.zenvitor.app.adManager;

import android.util.Log;

import com.zenvitor.app.adProvider;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Picks a provider at random in proportion to its weight. Every provider starts at the same
 * weight; a played ad raises it, a failed one lowers it, never below MIN_WEIGHT, so a failing
 * provider stays selectable. Kept in memory only.
 */
public class AdWeightManager {
    private static final int START_WEIGHT = 10;
    private static final int MIN_WEIGHT = 1;

    private static final AdWeightManager instance = new AdWeightManager();

    private final Map<adProvider, Integer> weights = new EnumMap<>(adProvider.class);
    private final Random random = new Random();

    public static AdWeightManager getInstance() {
        return instance;
    }

    private int weightOf(adProvider provider) {
        Integer weight = weights.get(provider);
        return weight != null ? weight : START_WEIGHT;
    }

    public synchronized adProvider selectProvider(List<adProvider> providers) {
        int total = 0;
        for (adProvider provider : providers) {
            total += weightOf(provider);
        }
        int pick = random.nextInt(total);
        for (adProvider provider : providers) {
            pick -= weightOf(provider);
            if (pick < 0) {
                return provider;
            }
        }
        return providers.get(providers.size() - 1);
    }

    public synchronized void reportAdSuccess(adProvider provider, double ecpm) {
        weights.put(provider, weightOf(provider) + 1);
        Log.d(adConsts.ADTAG, String.format("%s 广告成功, ecpm=%s, 权重=%d", provider.name(), ecpm, weightOf(provider)));
    }

    public synchronized void reportAdFail(adProvider provider) {
        weights.put(provider, Math.max(MIN_WEIGHT, weightOf(provider) - 1));
        Log.d(adConsts.ADTAG, String.format("%s 广告失败, 权重=%d", provider.name(), weightOf(provider)));
    }
}
