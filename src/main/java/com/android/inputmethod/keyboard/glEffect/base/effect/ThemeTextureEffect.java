/*
 * Plays a particle layer whose emitters are parsed from a theme file. The layer's texture is one
 * atlas built from every image the emitters name. loadTheme resets the layer, registers each image
 * as an atlas region under the theme directory, adds the emitters and sets the texture. It then
 * picks the blend mode from the first emitter. The atlas bitmap is built only when the texture
 * asks for its source.
 */
package com.android.inputmethod.keyboard.glEffect.base.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.android.inputmethod.keyboard.glEffect.element.EffectConfig;
import com.android.inputmethod.keyboard.glEffect.element.EffectContext;
import com.android.inputmethod.keyboard.glEffect.element.TouchHandler;
import com.android.inputmethod.keyboard.glEffect.base.texparam.GlStateParser;
import com.android.inputmethod.theme.Theme;
import com.cmcm.gl.engine.c3dengine.particles.ParticleEmitter;
import com.cmcm.gl.engine.c3dengine.particles.ParticleLayer;
import com.cmcm.gl.engine.c3dengine.particles.ParticleLayer.TextureAtlas;
import com.cmcm.gl.engine.c3dengine.particles.ParticleLayer.TextureAtlas.TextureRegion;
import com.cmcm.gl.engine.c3dengine.particles.parser.EmitterParser;
import com.cmcm.gl.engine.texture.BitmapTexture;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class ThemeTextureEffect extends TouchHandler{
	private Theme theme;
	private String themeDir;
	private AtlasBuilder atlas;

	public ThemeTextureEffect(Theme theme ,  EffectContext context , EffectConfig config){
		super(context , config);
		this.theme = theme;
		// The config path must contain "/", otherwise substring throws. "fire/emitters.xml" gives
		// the directory "fire".
		this.themeDir = config.path.substring(0 , config.path.indexOf("/"));

		ParticleLayer layer = new ParticleLayer(1000 , true);
		setView(layer);

		loadTheme(config);
	}

	/**
	 * Returns null if the file cannot be opened or parsed, and loadTheme treats null as "no
	 * emitters".
	 */
	private List<ParticleEmitter> loadEmitters(String path){
		try {
			InputStream stream = getOwner().getTheme().open(path);

			return EmitterParser.parse(stream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	@Override
	public void onMove(float x, float y) {
		((ParticleLayer)getView()).setSpritePosition(x , y);
	}


	public void loadTheme(EffectConfig config){
		List<ParticleEmitter> emitters = loadEmitters(config.path);

		ParticleLayer layer = (ParticleLayer)getView();

		if(emitters != null){
			atlas = new AtlasBuilder(layer);

			layer.resetPool();
			loadTextures(emitters ,atlas);

			layer.addSprites(emitters);	

			layer.texture(atlas);

			// Only the first emitter decides the blend. Additive gives "GL_ONE,GL_ONE". An empty
			// list or no additive blend gives "". parseBlend then reads the value.
			if(emitters.size() > 0 && emitters.get(0).additiveBlend)
				config.blend = "GL_ONE,GL_ONE";
			else 
				config.blend = "";
		}else{
			layer.resetPool();
			config.blend = "";
		}

		

		GlStateParser.parseBlend(config);
	}

	public class AtlasBuilder extends BitmapTexture{

		private TextureAtlas atlas;
		private ParticleLayer layer;


		public AtlasBuilder(final ParticleLayer layer){
			this.layer = layer;
			atlas = new TextureAtlas();

			setSource(new BitmapSource(){

				// Packs all region bitmaps side by side into a single atlas bitmap.
				@Override
				public Bitmap loadBitmap() {
					// Regions are laid side by side in one row. Width is the sum of the widths and
					// height is the tallest. Regions of 32x16 and 64x48 give a 96x48 atlas.
					HashMap<String, TextureRegion> regions = atlas.getRegions();
					int width = 0;
					int height = 0;
					for(TextureRegion region : regions.values()){

						InputStream stream = null;
						try {
							stream = theme.open(region.path);
							region.bitmap = BitmapFactory.decodeStream(stream);

							width += region.bitmap.getWidth();
							height = Math.max(height, region.bitmap.getHeight());
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							if(stream != null){
								try {
									stream.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}

					// No bitmap is built unless at least one region has a positive width and
					// height.
					if(width == 0)
						return null;

					if(height == 0)
						return null;

					Bitmap atlasMap = Bitmap.createBitmap(width,  height ,  Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(atlasMap);

					int left = 0;
					for(TextureRegion region : regions.values()){
						// Regions that failed to decode are skipped and keep no UVs.
						if(region.bitmap == null)
							continue;

						canvas.drawBitmap(region.bitmap, left, 0 , null);

						// UVs come from the region's size and offset relative to the whole atlas.
						// In the example the second region gets 64x48 at left 32 of 96x48.
						region.setUvRect(region.bitmap.getWidth(), region.bitmap.getHeight() , left , 0 , width , height);

						left += region.bitmap.getWidth();

						// The region bitmap is released once it is drawn, since only the atlas
						// copy is needed.
						region.bitmap.recycle();
						region.bitmap = null;
					}

					// The layer gets the atlas only after every region's UVs are set.
					layer.setAtlas(atlas);

					return atlasMap;
				}

			});
		}


		@Override
		public void onUpdate() {			
			super.onUpdate();
		}		

		public TextureAtlas getAtlas() {
			return atlas;
		}
	}

	/**
	 * Each image name of each emitter is added as a region with the theme directory prefix. With
	 * the directory "fire" the prefix is "fire" plus the separator.
	 */
	public void loadTextures(List<ParticleEmitter> emitters ,AtlasBuilder atlas){
		for(int i=0;i<emitters.size();i++){
			ParticleEmitter emitter = emitters.get(i);
			for(int j=0;j<emitter.imageNames.size();j++){
				String imageName = emitter.imageNames.get(j);
				String themePrefix = themeDir + File.separator;

				atlas.getAtlas().addRegion(imageName, themePrefix);
			}
		}
	}
}
