/*
 * Skin that builds animated and tiled nine-patch drawables from specially named atlas regions, and
 * generates its fonts with FreeType at sizes scaled to the viewport height. Fonts are made in the
 * constructor. Each addRegions call then scans the atlas, groups '.anim-' regions by base name
 * into AnimatedDrawables and '.t9-' regions into TiledNineDrawables, and registers them as
 * Drawables. Atlas regions passed to add are also kept by name for getAtlasRegion.
 */
package com.pridevex.roadofkings.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.ui.screens.BaseScreen;

public class AtlasSkin extends Skin {
    private Array animatedNames;
    /**
     * Atlas regions by name, filled by add, so getAtlasRegion can hand back the region with its
     * atlas data rather than a plain TextureRegion.
     */
    private ObjectMap atlasRegions = new ObjectMap();

    public AtlasSkin() {
        // Font sizes read BaseScreen.viewportHeight, so that value must be set before a skin is
        // created.
        loadFonts();
    }

    @Override
    public void addRegions (TextureAtlas atlas) {
        super.addRegions(atlas);
        if(animatedNames == null) {
            animatedNames = new Array();
        }

        Array<TextureAtlas.AtlasRegion> regions = atlas.getRegions();
        int regionCount = regions.size;
        for(int i = 0; i < regionCount; ++i) {
            TextureAtlas.AtlasRegion region = regions.get(i);
            // The text before the first dot names the drawable, so every frame of one animation
            // maps to the same name.
            if(region.name.contains(".anim-")) {
                String animationName = region.name.substring(0, region.name.indexOf('.'));
                if(!animatedNames.contains(animationName, false)) {
                    add(animationName, loadAnimation(animationName, atlas), Drawable.class);
                }
            }
            else if(region.name.contains(".t9-")) {
                String tiledName = region.name.substring(0, region.name.indexOf('.'));
                if(!animatedNames.contains(tiledName, false)) {
                    add(tiledName, loadTiledNine(tiledName, atlas), Drawable.class);
                }
            }
        }
    }

    private AnimatedDrawable loadAnimation(String name, TextureAtlas atlas) {
        final String prefix = name + ".anim-";
        Array<TextureAtlas.AtlasRegion> frames = new Array<TextureAtlas.AtlasRegion>();
        // Defaults when no region of the animation names a rate or looping: 30 frames per second,
        // played once.
        float frameDuration = 1 / 30.0f;
        boolean looping = false;
        for(TextureAtlas.AtlasRegion region : atlas.getRegions()) {
            if(region.name.startsWith(prefix)) {
                // Example: 'torch.anim-f2-fps12-loop' leaves 'f2-fps12-loop', which gives frame 2,
                // 1/12 s per frame and looping.
                String suffix = region.name.substring(prefix.length());
                String[] parts = suffix.split("-");
                int frameNumber = 0;
                for(String part : parts) {
                    // 'fps' is tested before the bare 'f' because 'fps12' also starts with f.
                    if(part.startsWith("fps")) {
                        String framesPerSecondString = part.substring("fps".length());
                        // A rate found on any frame applies to the whole animation, and the last
                        // one parsed wins.
                        frameDuration = 1.0f / Float.parseFloat(framesPerSecondString);
                    }
                    else if(part.startsWith("loop")) {
                        looping = true;
                    }
                    else if(part.startsWith("f")) {
                        frameNumber = Integer.parseInt(part.substring(1));
                    }
                }
                // Padding with nulls lets frames arrive in any order: frame 2 into an empty array
                // grows it to size 3. Numbers that never arrive stay null.
                while(frames.size < frameNumber + 1) {
                    frames.add(null);
                }
                frames.set(frameNumber, region);
            }
        }
        AnimatedDrawable animation = new AnimatedDrawable(frames.toArray(TextureRegion.class), frameDuration, looping);
        add(name, animation, Drawable.class);
        return animation;
    }

    private TiledNineDrawable loadTiledNine(String name, TextureAtlas atlas) {
        final String prefix = name + ".t9-";
        ObjectMap regions = new ObjectMap();
        for(TextureAtlas.AtlasRegion region : atlas.getRegions()) {
            if(region.name.startsWith(prefix)) {
                String suffix = region.name.substring(prefix.length());
                // The suffix is upper-cased to match a Location constant, so 'nw' becomes NW. An
                // unknown suffix makes Enum.valueOf throw IllegalArgumentException.
                regions.put(Enum.valueOf(TiledNineDrawable.Location.class, suffix.toUpperCase()), region);
            }
        }
        return new TiledNineDrawable(regions);
    }

    @Override
    public void add(String name, Object resource, Class type) {
        // An AtlasRegion is indexed here before the normal skin registration, so both lookups find
        // it.
        if(resource instanceof TextureAtlas.AtlasRegion) {
            atlasRegions.put(name, (TextureAtlas.AtlasRegion)resource);
        }
        super.add(name, resource, type);
    }

    public TextureAtlas.AtlasRegion getAtlasRegion(String name) {
        // Returns null when no atlas region was added under the name.
        return (TextureAtlas.AtlasRegion)atlasRegions.get(name, null);
    }

    public void loadFonts() {
        int viewportHeight = BaseScreen.viewportHeight;

        // The display face serves the larger sizes, the body face sizes under 12 px, and a third
        // face serves big-font only.
        FreeTypeFontGenerator displayGenerator = new FreeTypeFontGenerator(RoadOfKings.instance.getAsset("art/argos.ttf"));
        FreeTypeFontGenerator bodyGenerator = new FreeTypeFontGenerator(RoadOfKings.instance.getAsset("art/arial.ttf"));
        FreeTypeFontGenerator bigGenerator = new FreeTypeFontGenerator(RoadOfKings.instance.getAsset("art/lightfoot.ttf"));
        generateFont("endurance-font", 32, viewportHeight, displayGenerator, bodyGenerator, 256);
        generateFont("small-font", 24, viewportHeight, displayGenerator, bodyGenerator, 256);
        generateFont("default-font", 16, viewportHeight, displayGenerator, bodyGenerator, 512);
        generateFont("big-font", 8, viewportHeight, bigGenerator, bodyGenerator, 512);
        // Generators are disposed only after all four fonts are built, because each font is
        // generated from them.
        displayGenerator.dispose();
        bodyGenerator.dispose();
        bigGenerator.dispose();
    }

    /**
     * linesPerScreen divides the viewport height: 720 gives 22 px for 32, 45 for 16 and 90 for 8.
     * Below 12 px the body face is used instead. The maximum texture size is static, so it is set
     * before each font.
     */
    private void generateFont(String name, int linesPerScreen, int viewportHeight, FreeTypeFontGenerator displayGenerator, FreeTypeFontGenerator bodyGenerator, int maxTextureSize) {
        FreeTypeFontGenerator.setMaxTextureSize(maxTextureSize);
        int actualFontHeight = viewportHeight / linesPerScreen;
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = actualFontHeight;
        // Only these glyphs are rasterized, so other characters have no glyph in the font.
        parameter.characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"!`?'.,;:()[]{}<>|/@\\^$-%+=#_&~*\u007F";
        // Glyphs are left unflipped, to suit y-up drawing.
        parameter.flip = false;
        FreeTypeFontGenerator.FreeTypeBitmapFontData fontData;
        if(actualFontHeight < 12) {
            fontData = bodyGenerator.generateData(parameter);
        }
        else {
            fontData = displayGenerator.generateData(parameter);
        }
        Array<TextureRegion> textures = fontData.regions;
        RoadOfKings.instance.log(RoadOfKings.LogLevel.INFO, "Loaded Font %s (size: %d, textures: %d)", name, actualFontHeight, fontData.regions.size);
        for(TextureRegion texture: textures)
        {
            RoadOfKings.instance.log(RoadOfKings.LogLevel.INFO, "    Texture: %d x %d", texture.getRegionWidth(), texture.getRegionHeight());
        }
        BitmapFont font = new BitmapFont(fontData, fontData.regions, false);
        // The font owns its page textures, so disposing the font frees them.
        font.setOwnsTexture(true);
        add(name, font);
    }
}
