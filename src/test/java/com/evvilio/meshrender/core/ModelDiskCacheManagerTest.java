/*
 * Checks the binary model cache in memory and in its .mmr files. putInCache makes the list
 * available in memory at once, while the file appears later from a writer thread; the first test
 * waits for the file, clears the memory cache, and then reads the model back from disk. The quads
 * read back get their sprites by position from the sprite list passed to getFromCache, so a later
 * run's new sprite objects are used. The second test writes short files by hand to show how bad
 * headers are treated.
 */
package com.evvilio.meshrender.core;

import static com.evvilio.meshrender.core.TestQuads.rect;
import static com.evvilio.meshrender.core.TestQuads.sprite;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

/** The binary model cache, in memory and in its .mmr files. */
class ModelDiskCacheManagerTest {
    private static Path file(long fingerprint) {
        // Each fingerprint maps to one file: its hex form plus .mmr, in the cache folder.
        return FMLPaths.GAMEDIR.get().resolve(".maple_mesh_cache").resolve(Long.toHexString(fingerprint) + ".mmr");
    }

    private static List<BakedQuad> model(TextureAtlasSprite stone, TextureAtlasSprite dirt) {
        return List.of(rect(Direction.UP, 1f, 0, 1, 0, 1, stone),
                new BakedQuad(rect(Direction.WEST, 0f, 0, 1, 0, 1, dirt).m_111303_(), 3, null, dirt, false, true));
    }

    @Test
    void quadListIsWrittenByTheWriterThreadAndReadBackWithSpritesByIndex() throws Exception {
        TextureAtlasSprite stone = sprite("block/stone"), dirt = sprite("block/dirt");
        List<BakedQuad> quads = model(stone, dirt);
        long fingerprint = ModelDiskCacheManager.computeFingerprint(quads);
        Path file = file(fingerprint);

        ModelDiskCacheManager.putInCache(fingerprint, quads, List.of(stone, dirt));
        // The memory hit returns the very list that was stored, even with an empty sprite list.
        assertSame(quads, ModelDiskCacheManager.getFromCache(fingerprint, List.of()), "memory hit");
        // Polls every 10 ms and fails after 10 s if the writer thread has not produced the file.
        for (long deadline = System.nanoTime() + 10_000_000_000L; !Files.exists(file); Thread.sleep(10)) {
            assertTrue(System.nanoTime() < deadline, "the writer thread wrote no " + file);
        }
        ModelDiskCacheManager.clearMemoryCache();

        TextureAtlasSprite newStone = sprite("block/stone"), newDirt = sprite("block/dirt");
        long nextRun = ModelDiskCacheManager.computeFingerprint(model(newStone, newDirt));
        // New sprite objects give the same fingerprint, so the stored file can be found in a later
        // run.
        assertEquals(fingerprint, nextRun, "the same model with the sprites of the next run");
        List<BakedQuad> read = ModelDiskCacheManager.getFromCache(nextRun, List.of(newStone, newDirt));
        assertEquals(2, read.size());
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(quads.get(i).m_111303_(), read.get(i).m_111303_());
            assertEquals(quads.get(i).m_111305_(), read.get(i).m_111305_());
            assertEquals(quads.get(i).m_111306_(), read.get(i).m_111306_());
            assertEquals(quads.get(i).m_111304_(), read.get(i).m_111304_());
            assertTrue(read.get(i).hasAmbientOcclusion());
        }
        // Sprites are taken by position from the list passed in: stone for the first quad and dirt
        // for the second.
        assertSame(newStone, read.get(0).m_173410_());
        assertSame(newDirt, read.get(1).m_173410_());
    }

    @Test
    void wrongMagicIsAMissAndAnUnreadableFileIsDeleted() throws Exception {
        ModelDiskCacheManager.init();
        // These two values only name the two hand-written files.
        long wrongMagic = 0x5eed0001L, truncated = 0x5eed0002L;
        // Eight bytes whose header differs in its third byte from the one used in the next file.
        Files.write(file(wrongMagic), ByteBuffer.allocate(8).put(new byte[] {'M', 'M', 'X', 1}).putInt(0).array());
        // A header that matches, two ints, and nothing more, which is too short to read.
        Files.write(file(truncated), ByteBuffer.allocate(12).put(new byte[] {'M', 'M', 'R', 1}).putInt(1).putInt(7).array());

        assertNull(ModelDiskCacheManager.getFromCache(wrongMagic, List.of()));
        // A file with the wrong magic counts as a miss but is left on disk.
        assertTrue(Files.exists(file(wrongMagic)));
        assertNull(ModelDiskCacheManager.getFromCache(truncated, List.of()));
        // A file that starts right but cannot be read is deleted.
        assertFalse(Files.exists(file(truncated)));
    }
}
