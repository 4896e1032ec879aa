package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Stand-in for Minecraft 1.20.1's MultiBufferSource (not the real interface): hands out the consumer drawn into. */
public interface MultiBufferSource {
    VertexConsumer getBuffer();

    class BufferSource implements MultiBufferSource {
        private final VertexConsumer consumer;

        public BufferSource(VertexConsumer consumer) {
            this.consumer = consumer;
        }

        @Override
        public VertexConsumer getBuffer() { return consumer; }
    }
}
