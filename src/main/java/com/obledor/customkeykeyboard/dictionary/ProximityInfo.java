package com.obledor.customkeykeyboard.dictionary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Which keys of the layout lie next to each other, so a typed letter can stand for a neighbour
 * that the finger missed. Two keys are neighbours when their centres are less than one and a
 * half common key sizes apart, measured in key widths across and key heights down (the keys on
 * each side, and the two touching keys of the rows above and below).
 */
public class ProximityInfo {

    private static final float NEAR_DISTANCE_SQUARED = 1.5f * 1.5f;

    private final Map<Integer, Set<Integer>> mProximity = new HashMap<>();

    /**
     * Keeps at most maxProximityCharsSize neighbours per key, nearest first. Distances are
     * measured in key sizes, so the longest word and the keyboard's size change nothing.
     */
    public ProximityInfo(int maxProximityCharsSize, int maxWordLength, int displayWidth,
                         int displayHeight, int mostCommonKeyWidth, int mostCommonKeyHeight,
                         List<KKey> keys) {
        for (final KKey key : keys) {
            List<KKey> near = new ArrayList<>();
            for (KKey other : keys) {
                if (other != key && distanceSquared(key, other, mostCommonKeyWidth,
                        mostCommonKeyHeight) < NEAR_DISTANCE_SQUARED) near.add(other);
            }
            Collections.sort(near, (a, b) -> Float.compare(
                    distanceSquared(key, a, mostCommonKeyWidth, mostCommonKeyHeight),
                    distanceSquared(key, b, mostCommonKeyWidth, mostCommonKeyHeight)));
            Set<Integer> codes = new HashSet<>();
            for (int i = 0; i < near.size() && i < maxProximityCharsSize; i++) {
                codes.add(near.get(i).mCode);
            }
            mProximity.put(key.mCode, codes);
        }
    }

    private static float distanceSquared(KKey a, KKey b, int keyWidth, int keyHeight) {
        float dx = (a.getCenterX() - b.getCenterX()) / keyWidth;
        float dy = (a.getCenterY() - b.getCenterY()) / keyHeight;
        return dx * dx + dy * dy;
    }

    /**
     * The proximity table Suggest scores with: each key's code mapped to the codes of the keys
     * next to it.
     */
    public Map<Integer, Set<Integer>> getNativeProximityInfo() {
        return mProximity;
    }
}
