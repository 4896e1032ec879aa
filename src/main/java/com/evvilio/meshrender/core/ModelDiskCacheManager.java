/*
 * Caches baked quad lists under a 64-bit fingerprint of their content, first in a bounded
 * in-memory map and then in one binary file per fingerprint under the game directory. Callers
 * compute a key with computeFingerprint, look it up with getFromCache, and store a miss with
 * putInCache, which fills the map at once and hands the file write to a background thread. Sprites
 * are not stored by value: each quad records its index into the sprite list the caller passes, so
 * reading a file back gives the same sprites only with the same list in the same order.
 */
package com.evvilio.meshrender.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Binary model cache.
 *
 * Baked quad lists are kept in an in-memory map (cleared completely when full)
 * and written asynchronously to binary .mmr files in the game directory.
 */
public class ModelDiskCacheManager {
    private static final Logger LOGGER = LogManager.getLogger("MapleMeshRender");
    /**
     * Every file starts with these four bytes; getFromCache ignores a file whose header differs.
     */
    private static final byte[] MAGIC = new byte[] { 'M', 'M', 'R', 0x01 };
    /**
     * When the map reaches this size, putInCache empties it entirely rather than evicting single
     * entries, and getFromCache just stops adding disk hits.
     */
    private static final int MAX_RAM_CACHE_ENTRIES = 32768;

    private static Path cacheDir;
    private static boolean initialized = false;

    private static final ConcurrentHashMap<Long, List<BakedQuad>> RAM_CACHE = new ConcurrentHashMap<>();

    /**
     * One daemon thread at minimum priority, so writes run one at a time in submission order and
     * never keep the JVM alive.
     */
    private static final ExecutorService DISK_WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "MapleMeshRender-DiskWriter");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    });

    /**
     * Synchronized and idempotent, so concurrent first calls set up the directory once; on failure
     * initialized stays false and the next cache call tries again.
     */
    public static synchronized void init() {
        if (initialized) return;
        try {
            cacheDir = FMLPaths.GAMEDIR.get().resolve(".maple_mesh_cache");
            if (!Files.exists(cacheDir)) Files.createDirectories(cacheDir);
            initialized = true;
            LOGGER.info("[MapleMeshRender] Model disk cache initialized at: {}", cacheDir.toAbsolutePath());
        } catch (Throwable t) {
            LOGGER.warn("[MapleMeshRender] Failed to initialize model disk cache directory", t);
        }
    }

    /**
     * FNV-1a style hash: each value is XORed into the running hash, which is then multiplied by
     * the prime. Null and empty lists give 0, which both getFromCache and putInCache treat as no
     * key and skip.
     */
    public static long computeFingerprint(List<BakedQuad> quads) {
        if (quads == null || quads.isEmpty()) return 0L;
        long prime = 1099511628211L;
        long hash = 0xcbf29ce484222325L;

        for (BakedQuad quad : quads) {
            if (quad == null) continue;
            int[] vertices = quad.m_111303_();
            if (vertices != null) {
                for (int v : vertices) {
                    hash ^= v;
                    hash *= prime;
                }
            }
            hash ^= quad.m_111305_();
            hash *= prime;

            Direction face = quad.m_111306_();
            // Ordinal plus one, so a null face (0) differs from the first direction (ordinal 0
            // gives 1).
            hash ^= face != null ? face.ordinal() + 1 : 0;
            hash *= prime;
            hash ^= quad.m_111304_() ? 1 : 0;
            hash *= prime;
            hash ^= quad.hasAmbientOcclusion() ? 1 : 0;
            hash *= prime;
            TextureAtlasSprite sprite = quad.m_173410_();
            if (sprite != null) {
                // The sprite's name, not its instance, so a model keeps its fingerprint from run to
                // run and its .mmr file is hit again.
                hash ^= sprite.m_245424_().m_246162_().hashCode();
                hash *= prime;
            }
        }
        return hash;
    }

    public static List<BakedQuad> getFromCache(long fingerprint, List<TextureAtlasSprite> sprites) {
        if (fingerprint == 0L) return null;

        List<BakedQuad> cached = RAM_CACHE.get(fingerprint);
        if (cached != null) return cached;

        if (!initialized) {
            init();
        }
        if (cacheDir == null) return null;

        // The file name is the unsigned hex of the fingerprint, e.g. 255 gives ff.mmr, and a
        // negative fingerprint gives 16 hex digits.
        Path file = cacheDir.resolve(Long.toHexString(fingerprint) + ".mmr");
        if (!Files.exists(file)) return null;

        try (DataInputStream dis = new DataInputStream(new BufferedInputStream(Files.newInputStream(file), 4096))) {
            for (byte magicByte : MAGIC) {
                if (dis.readByte() != magicByte) return null;
            }

            int quadCount = dis.readInt();
            // Bounds the count read from disk so a corrupt header cannot request a huge
            // allocation; 0 is accepted and yields an empty list.
            if (quadCount < 0 || quadCount > 10000) return null;

            List<BakedQuad> quads = new ArrayList<>(quadCount);
            Direction[] dirs = Direction.values();

            // Each record is 135 bytes, read in the order putInCache writes them: 32 ints, a tint
            // int, then direction, sprite-index and flag bytes. A file with 2 quads is 4 + 4 + 270
            // = 278 bytes.
            for (int i = 0; i < quadCount; i++) {
                int[] vertices = new int[32];
                for (int j = 0; j < 32; j++) {
                    vertices[j] = dis.readInt();
                }
                int tintIndex = dis.readInt();
                byte dirOrdinal = dis.readByte();
                // The -1 written for a null face, or any other out-of-range byte, reads back as a
                // null face.
                Direction face = (dirOrdinal >= 0 && dirOrdinal < dirs.length) ? dirs[dirOrdinal] : null;
                byte spriteIdx = dis.readByte();
                TextureAtlasSprite sprite = null;
                // The index is resolved against the caller's list, so a different list or order
                // gives different sprites, and an unknown index leaves the sprite null.
                if (sprites != null && spriteIdx >= 0 && spriteIdx < sprites.size()) {
                    sprite = sprites.get(spriteIdx);
                }
                byte flags = dis.readByte();
                boolean shade = (flags & 0x01) != 0;
                boolean hasAO = (flags & 0x02) != 0;

                quads.add(new BakedQuad(vertices, tintIndex, face, sprite, shade, hasAO));
            }

            if (RAM_CACHE.size() < MAX_RAM_CACHE_ENTRIES) {
                RAM_CACHE.put(fingerprint, quads);
            }
            return quads;
        } catch (Throwable t) {
            // Any read error, including a truncated file, deletes the file so the next putInCache
            // writes it again; a header mismatch returns earlier and keeps the file.
            try { Files.deleteIfExists(file); } catch (IOException ignored) {}
            return null;
        }
    }

    public static void putInCache(long fingerprint, List<BakedQuad> quads, List<TextureAtlasSprite> sprites) {
        if (fingerprint == 0L || quads == null) return;

        if (RAM_CACHE.size() >= MAX_RAM_CACHE_ENTRIES) {
            RAM_CACHE.clear();
        }
        RAM_CACHE.put(fingerprint, quads);

        if (!initialized) {
            init();
        }
        if (cacheDir == null) return;

        final Path file = cacheDir.resolve(Long.toHexString(fingerprint) + ".mmr");
        // An existing file is never rewritten, since the same fingerprint is taken to mean the
        // same quads.
        if (Files.exists(file)) return;

        // The lists are copied before queueing, so later changes by the caller do not alter what
        // the background thread writes.
        final List<BakedQuad> quadsCopy = new ArrayList<>(quads);
        final List<TextureAtlasSprite> spritesCopy = sprites != null ? new ArrayList<>(sprites) : Collections.emptyList();

        DISK_WRITER.submit(() -> {
            Path tmpFile = cacheDir.resolve(Long.toHexString(fingerprint) + ".tmp");
            // Writing to a .tmp file and then making an atomic move means getFromCache never opens
            // a half-written .mmr.
            try (DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(tmpFile), 4096))) {
                dos.write(MAGIC);
                dos.writeInt(quadsCopy.size());

                for (BakedQuad quad : quadsCopy) {
                    int[] vertices = quad.m_111303_();
                    // Always 32 ints per quad: short or null arrays are padded with zeros and
                    // longer ones are cut, to match the fixed-size read.
                    for (int i = 0; i < 32; i++) {
                        dos.writeInt(vertices != null && i < vertices.length ? vertices[i] : 0);
                    }
                    dos.writeInt(quad.m_111305_());
                    Direction face = quad.m_111306_();
                    dos.writeByte(face != null ? face.ordinal() : -1);

                    int spriteIdx = spritesCopy.indexOf(quad.m_173410_());
                    // Only indices 0 to 126 are stored; higher ones and sprites not in the list
                    // are written as -1 and read back as a null sprite.
                    dos.writeByte(spriteIdx >= 0 && spriteIdx < 127 ? spriteIdx : -1);

                    byte flags = 0;
                    if (quad.m_111304_()) flags |= 0x01;
                    if (quad.hasAmbientOcclusion()) flags |= 0x02;
                    dos.writeByte(flags);
                }
                dos.flush();
                Files.move(tmpFile, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (Throwable t) {
                try { Files.deleteIfExists(tmpFile); } catch (IOException ignored) {}
            }
        });
    }

    public static void clearMemoryCache() {
        RAM_CACHE.clear();
        LOGGER.info("[MapleMeshRender] In-memory mesh cache cleared.");
    }
}
