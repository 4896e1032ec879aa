package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;

/** Stand-in for Minecraft 1.20.1's SimpleBakedModel (not the real class): quads without a face, and quads by face. */
public class SimpleBakedModel {
    private final List<BakedQuad> unculledFaces;
    private final Map<Direction, List<BakedQuad>> culledFaces;

    public SimpleBakedModel(List<BakedQuad> unculledFaces, Map<Direction, List<BakedQuad>> culledFaces) {
        this.unculledFaces = unculledFaces;
        this.culledFaces = culledFaces;
    }

    /** The quads culled against the given face, or the unculled ones for null. */
    public List<BakedQuad> getQuads(Direction side) {
        return side == null ? unculledFaces : culledFaces.get(side);
    }

    public static class Builder {
        private final List<BakedQuad> f_119508_ = new ArrayList<>();
        private final Map<Direction, List<BakedQuad>> f_119509_ = new EnumMap<>(Direction.class);

        public Builder() {
            for (Direction direction : Direction.values()) {
                f_119509_.put(direction, new ArrayList<>());
            }
        }

        public Builder addCulledFace(Direction face, BakedQuad quad) {
            f_119509_.get(face).add(quad);
            return this;
        }

        /** addUnculledFace */
        public Builder m_119526_(BakedQuad quad) {
            f_119508_.add(quad);
            return this;
        }

        /** build */
        public SimpleBakedModel m_119533_() {
            return new SimpleBakedModel(f_119508_, f_119509_);
        }
    }
}
