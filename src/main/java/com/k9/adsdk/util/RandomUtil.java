/*
 * Gives a random int from 0 to Integer.MAX_VALUE - 1, using one shared generator.
 */
package com.k9.adsdk.util;

import java.util.Random;

public class RandomUtil {

    private static final Random RANDOM = new Random();

    public static int randomNumber() {
        return RANDOM.nextInt(Integer.MAX_VALUE);
    }
}
