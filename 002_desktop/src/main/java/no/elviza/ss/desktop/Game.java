/*
 * Packs each listed sprite folder into a texture atlas, then opens an 800x480 desktop window
 * running SSListener. Packing comes first so the atlases on disk are current before the game loads
 * them.
 */
package no.elviza.ss.desktop;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.tools.imagepacker.TexturePacker2;

import java.io.File;
import java.io.IOException;

import no.elviza.ss.core.SSListener;

public class Game {
    /**
     * Each name selects a source folder sprites_<name> and also names the atlas written for it.
     */
    private static String[] gameFolders = {"ui"};

    public static void main (String[] args) {
        packTextures();

        LwjglApplicationConfiguration cfg = new LwjglApplicationConfiguration();
        cfg.title = "game";
        cfg.useGL20 = true;
        cfg.foregroundFPS = 60; // libGDX 0.9.9 syncs the CPU by this, in place of useCPUSynch
        cfg.width = 800;
        cfg.height = 480;
        cfg.vSyncEnabled = true;
        new LwjglApplication(new SSListener(), cfg);
    }

    private static void packTextures() {
        File projectBasePath = new File("");
        String assetsFolder = null;
        try {
            // An empty-path File resolves to the working directory; "/../" steps up to its parent,
            // under which both asset trees sit.
            assetsFolder = projectBasePath.getCanonicalPath() + "/../";
        } catch (IOException e) {
            e.printStackTrace();
        }

        TexturePacker2.Settings settings = new TexturePacker2.Settings();
        settings.filterMag = Texture.TextureFilter.Linear;
        settings.filterMin = Texture.TextureFilter.Linear;

        for (int i = 0; i < gameFolders.length; ++i) {
            // For "ui", this reads assets/sprites_ui and writes atlas "ui" into
            // ss-android/assets/packed.
            TexturePacker2.process(settings, assetsFolder + "/assets/sprites_" + gameFolders[i], assetsFolder + "/ss-android/assets/packed/", gameFolders[i]);
        }
    }
}
