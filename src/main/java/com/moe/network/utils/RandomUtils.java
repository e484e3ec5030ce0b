package com.moe.network.utils;

import java.util.Random;

public class RandomUtils {

    private static final Random random = new Random();

    public static int randomInt() {
        return random.nextInt();
    }
}
