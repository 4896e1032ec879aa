/*
 * Mod entry point: the constructor hooks two setup handlers onto the mod event bus. The common
 * handler only logs, and the client handler prepares the model disk cache and schedules the
 * one-time OpenGL state changes.
 */
package com.evvilio.meshrender;

import com.evvilio.meshrender.core.ModelDiskCacheManager;
import com.evvilio.meshrender.core.OpenGLOptimizerCore;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("maple_mesh_render")
public class MapleMeshRender {
    public static final String MOD_ID = "maple_mesh_render";
    public static final String MOD_NAME = "MapleMeshRender";
    public static final Logger LOGGER = LogManager.getLogger(MOD_NAME);

    public MapleMeshRender() {
        LOGGER.info("[MapleMeshRender] Initializing Geometry & Mesh Optimization Engine v1.0.2 for Minecraft 1.20.1...");
        
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::commonSetup);
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::clientSetup);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("[MapleMeshRender] Core geometry pipeline active: Greedy item meshing, coplanar quad simplification & occlusion culling enabled.");
    }

    private void clientSetup(final FMLClientSetupEvent event) {
        ModelDiskCacheManager.init();
        // Deferred through enqueueWork so the GL calls run on the main client thread, which owns
        // the OpenGL context, rather than on a parallel setup worker.
        event.enqueueWork(OpenGLOptimizerCore::applyOptimizations);
        LOGGER.info("[MapleMeshRender] Client mesh render optimizations & binary disk cache successfully bound to render pipeline.");
    }
}
