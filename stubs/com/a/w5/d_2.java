package com.a.w5;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/** Stand-in for GSYVideoPlayer's engine factory (not served): b() chooses the engine class that players create. */
public class d_2 {

    private static Class<? extends Exo2PlayerManager> engine;

    public static void b(Class<? extends Exo2PlayerManager> engineClass) {
        engine = engineClass;
    }

    public static Exo2PlayerManager create() {
        try {
            return engine.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
