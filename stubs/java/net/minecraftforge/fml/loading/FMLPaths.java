package net.minecraftforge.fml.loading;

import java.nio.file.Path;

/** Stand-in for Forge 47's FMLPaths (not the real class): the game folder is run/ or the fml.gameDir setting. */
public enum FMLPaths {
    GAMEDIR;

    public Path get() {
        return Path.of(System.getProperty("fml.gameDir", "run")).toAbsolutePath();
    }
}
