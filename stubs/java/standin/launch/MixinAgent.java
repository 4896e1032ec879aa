package standin.launch;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for Forge's mod launcher (not part of the mod): a java agent that boots the real Mixin,
 * registers the mixin configs named in its argument (as a mod jar's MixinConfigs manifest entry
 * does) and weaves every class the application class loader loads.
 */
public final class MixinAgent {
    private MixinAgent() {}

    public static void premain(String configs, Instrumentation instrumentation) {
        MixinBootstrap.init();
        // The client mixins apply only on the client side, so it is set before anything is woven.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : (configs == null ? "" : configs).split(",")) {
            if (!config.isBlank()) Mixins.addConfiguration(config.trim());
        }
        StandinMixinService service = StandinMixinService.instance();
        service.enterDefaultPhase();
        IMixinTransformer transformer = service.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                if (loader == null || redefined != null || name == null || name.startsWith("org/spongepowered/")) return null;
                try {
                    String className = name.replace('/', '.');
                    byte[] woven = transformer.transformClassBytes(className, className, bytes);
                    return woven == bytes ? null : woven;
                } catch (Throwable t) {
                    // The JVM would load the class unwoven and say nothing, so the run stops here.
                    System.err.println("[MixinAgent] could not weave " + name);
                    t.printStackTrace();
                    Runtime.getRuntime().halt(70);
                    return null;
                }
            }
        });
    }
}
