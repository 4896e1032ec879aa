package net.irisshaders.iris;

import java.util.Optional;

/** Stand-in for the Iris shader mod's Iris class (not the real class): the loaded shader pack, if any. */
public class Iris {
    private static volatile String currentPack;

    public static Optional<String> getCurrentPack() {
        return Optional.ofNullable(currentPack);
    }

    /** The host loads a pack by name, or unloads it with null. */
    public static void setCurrentPack(String name) {
        currentPack = name;
    }
}
