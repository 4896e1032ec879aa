package net.irisshaders.iris.shadows;

/** Stand-in for the Iris shader mod's ShadowRenderer (not the real class). */
public class ShadowRenderer {
    /** True while the shadow pass renders. */
    public static boolean ACTIVE = false;
}
