/*
 * Builds SimpleBakedModel through its builder from quads made by TestQuads, and checks the quad
 * lists that result along with MeshOptimizerCore's static counters. The counters are read before
 * and after each build and compared as differences, so counts from other tests do not matter. The
 * disk cache is emptied once beforehand, so every build goes through the optimizer instead of
 * reading stored results. The last test calls optimizeQuadList directly to pin down the merge
 * rules.
 */
package com.evvilio.meshrender.core;

import static com.evvilio.meshrender.core.TestQuads.rect;
import static com.evvilio.meshrender.core.TestQuads.sprite;
import static com.evvilio.meshrender.core.TestQuads.x;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.Direction;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Quads optimized while the game builds a simple baked model, and the rules under it. */
class ModelBakeTest {
    private final TextureAtlasSprite sprite = sprite("block/stone");

    /** Results cached on disk by an earlier run would stand in for the optimizer. */
    @BeforeAll
    static void clearDiskCache() throws Exception {
        // init runs before the listing, because Files.list fails on a folder that does not exist.
        ModelDiskCacheManager.init();
        try (Stream<Path> files = Files.list(FMLPaths.GAMEDIR.get().resolve(".maple_mesh_cache"))) {
            files.map(Path::toFile).forEach(File::delete);
        }
    }

    private static BakedQuad degenerate() {
        // All vertex data is zero, so every corner sits at the same point and the quad has no
        // area.
        return new BakedQuad(new int[32], -1, Direction.UP, null, true, true);
    }

    @Test
    void bakeDropsDuplicatesAndDegenerateQuadsMergesNeighboursAndCullsBackToBackPairs() {
        // Counter values are taken first so the checks below compare only what this build added.
        long evaluated = MeshOptimizerCore.TOTAL_QUADS_EVALUATED.get();
        long optimized = MeshOptimizerCore.TOTAL_QUADS_OPTIMIZED.get();
        long merged = MeshOptimizerCore.TOTAL_QUADS_MERGED.get();
        BakedQuad top = rect(Direction.UP, 1f, 0, 1, 0, 1, sprite);
        BakedQuad wall = rect(Direction.NORTH, 0.5f, 0, 1, 0, 0.5f, sprite);

        SimpleBakedModel model = new SimpleBakedModel.Builder()
                .m_119526_(rect(Direction.UP, 0.5f, 0, 0.5f, 0, 1, sprite))
                .m_119526_(rect(Direction.UP, 0.5f, 0.5f, 1, 0, 1, sprite))
                .m_119526_(rect(Direction.UP, 0.25f, 0, 1, 0, 1, sprite))
                .m_119526_(rect(Direction.DOWN, 0.25f, 0, 1, 0, 1, sprite))
                .m_119526_(wall).m_119526_(wall)
                .addCulledFace(Direction.UP, degenerate()).addCulledFace(Direction.UP, top).addCulledFace(Direction.UP, top)
                .m_119533_();

        // Nine quads go in. The two UP halves merge into one; the UP and DOWN quads at height 0.25
        // are a back-to-back pair and both go; one wall copy is dropped. Only the merged slab and
        // one wall are left.
        List<BakedQuad> unculled = model.getQuads(null);
        assertEquals(2, unculled.size());
        BakedQuad slab = unculled.stream().filter(q -> q.m_111306_() == Direction.UP).findFirst().orElseThrow();
        assertEquals(0f, Math.min(x(slab, 0), x(slab, 2)));
        assertEquals(1f, Math.max(x(slab, 0), x(slab, 2)), "the two halves are one quad");
        assertTrue(unculled.stream().anyMatch(q -> q.m_111306_() == Direction.NORTH), "one copy of the wall");
        // In the culled UP list the degenerate quad and the second copy of top are dropped.
        assertEquals(List.of(top), model.getQuads(Direction.UP));
        // Nine quads were evaluated and three kept, so 6 were optimized away. The two merged
        // halves count as 2 merged.
        assertEquals(9, MeshOptimizerCore.TOTAL_QUADS_EVALUATED.get() - evaluated);
        assertEquals(6, MeshOptimizerCore.TOTAL_QUADS_OPTIMIZED.get() - optimized);
        assertEquals(2, MeshOptimizerCore.TOTAL_QUADS_MERGED.get() - merged);
    }

    @Test
    void addUnculledFaceRoutesBoundaryQuadsAndKeepsChaining() {
        long rerouted = MeshOptimizerCore.TOTAL_QUADS_REROUTED.get();
        BakedQuad east = rect(Direction.EAST, 1f, 0, 1, 0, 1, sprite);
        BakedQuad inner = rect(Direction.EAST, 0.5f, 0, 1, 0, 1, sprite);
        BakedQuad small = rect(Direction.EAST, 1f, 0, 0.5f, 0, 1, sprite);
        SimpleBakedModel.Builder builder = new SimpleBakedModel.Builder();

        // Adding returns the same builder even when the quad is dropped, so calls can still be
        // chained.
        assertSame(builder, builder.m_119526_(degenerate()));
        assertSame(builder, builder.m_119526_(east));
        SimpleBakedModel model = builder.m_119526_(inner).m_119526_(small).m_119533_();

        // Only the full-size quad on the block's edge is moved to the EAST culled list. The inner
        // quad and the half-size quad on the same plane stay unculled, in the order they were
        // added.
        assertEquals(List.of(east), model.getQuads(Direction.EAST));
        assertEquals(List.of(inner, small), model.getQuads(null));
        assertEquals(1, MeshOptimizerCore.TOTAL_QUADS_REROUTED.get() - rerouted);
    }

    @Test
    void layersOnOneFaceAreAllKeptAndTheBaseStaysFirst() {
        BakedQuad base = rect(Direction.SOUTH, 0.5f, 0, 1, 0, 1, sprite);
        SimpleBakedModel layers = new SimpleBakedModel.Builder().m_119526_(base).m_119526_(base)
                .m_119526_(rect(Direction.SOUTH, 0.5f, 0, 1, 0, 1, sprite("block/grass_block_side_overlay")))
                .m_119526_(rect(Direction.SOUTH, 0.5f, 0, 1, 0, 1, 4f, sprite)).m_119533_();
        // The duplicate base counts once. The copy with the overlay sprite and the copy with other
        // UVs are kept as separate layers, giving 3.
        assertEquals(3, layers.getQuads(null).size(), "a layer with another sprite or other UVs is no duplicate");

        int[] face = rect(Direction.SOUTH, 0.5f, 0, 1, 0, 1, null).m_111303_();
        BakedQuad plain = new BakedQuad(face, -1, Direction.SOUTH, null, true, true);
        SimpleBakedModel tinted = new SimpleBakedModel.Builder().m_119526_(plain).m_119526_(plain)
                .m_119526_(new BakedQuad(face, 0, Direction.SOUTH, null, true, true)).m_119533_();
        // The plain quad's duplicate goes, and the quad whose second constructor value is 0 stays
        // after the one with -1.
        assertEquals(List.of(-1, 0), tinted.getQuads(null).stream().map(BakedQuad::m_111305_).toList(), "the overlay is drawn after its base");
    }

    @Test
    void quadsAreNotMergedAcrossATextureSeamOrAnotherSprite() {
        List<BakedQuad> seam = List.of(rect(Direction.UP, 0.5f, 0, 0.5f, 0, 1, sprite),
                rect(Direction.UP, 0.5f, 0.5f, 1, 0, 1, 4f, sprite));
        // The second half has other UVs, so the halves meet at a texture seam and are not merged.
        assertEquals(2, MeshOptimizerCore.optimizeQuadList(seam).size());
        List<BakedQuad> sprites = List.of(rect(Direction.UP, 0.5f, 0, 0.5f, 0, 1, sprite),
                rect(Direction.UP, 0.5f, 0.5f, 1, 0, 1, sprite("block/dirt")));
        assertEquals(2, MeshOptimizerCore.optimizeQuadList(sprites).size());
        List<BakedQuad> axis2 = List.of(rect(Direction.SOUTH, 0.5f, 0, 1, 0, 0.5f, sprite),
                rect(Direction.SOUTH, 0.5f, 0, 1, 0.5f, 1, sprite));
        // Two SOUTH halves that are neighbours along the other axis do merge into one quad.
        assertEquals(1, MeshOptimizerCore.optimizeQuadList(axis2).size(), "neighbours along the second axis merge");
    }
}
