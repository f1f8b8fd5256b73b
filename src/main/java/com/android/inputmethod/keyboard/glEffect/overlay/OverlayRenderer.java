/*
 * Hosts a SoundSceneManager inside the GL scene. The constructor starts loading on a worker
 * thread, and after loading the settings may detach the overlay or reset layers before the effect
 * manager finishes, while a failed load releases it instead. Each draw projects the scene origin
 * through the current model matrix to derive a scroll offset for IconsXmlReader, then resizes the
 * manager. release clears the field and destroys the old manager on the GL engine after 300 ms.
 */
package com.android.inputmethod.keyboard.glEffect.overlay;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.android.inputmethod.keyboard.glEffect.GlEffectManager;
import com.android.inputmethod.keyboard.glEffect.base.effect.ShaderEffect;
import com.dalravik.scene.SoundSceneManager;
import com.dalravik.scene.engine.theme.IconsXmlReader;
import com.dalravik.scene.engine.theme.ThemeLoader;
import com.cmcm.keyboard.settings.KeyboardSettings;
import com.cmcm.gl.engine.c3dengine.GLEngine;
import com.cmcm.gl.engine.c3dengine.objects.BaseScene;
import com.cmcm.gl.engine.c3dengine.objects.RenderContext;
import com.cmcm.gl.engine.math.MatrixUtils;

import java.io.File;

public class OverlayRenderer extends BaseScene
{
	private int viewport[] = new int[4];

	private SoundSceneManager sceneManager;
	private float offset;
	private int width;
	private int height;
	private ShaderEffect host;
	/**
	 * release sets this flag, and the loader reads it after loading finishes.
	 */
	private boolean released = false;

	private final float origin[] = { 0, 0, 0, 1 };
	private float position[] = { 0, 0, 0, 1 };

	public OverlayRenderer(ShaderEffect host, Context context)
	{
		sceneManager = new SoundSceneManager();
		this.host = host;
		initialize(context);
	}

	private void initialize(Context context)
	{
		loadResources(context);
	}

	@Override
	public void dispatchDraw()
	{
		if (sceneManager != null)
		{
			MatrixUtils.pushMatrix();

			// The homogeneous origin is carried through the current model matrix into position.
			Matrix.multiplyMV(position, 0, MatrixUtils.modelMatrix, MatrixUtils.modelOffset, origin, 0);
			MatrixUtils.translate(width / 2f, -height / 2f, 0);

			// project the scene origin into the viewport to derive the scroll offset
			GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
			// Dividing by w gives a normalized y, which is scaled by half the viewport height
			// (integer division). For a height of 800, a normalized y of 0.25 and an offset of 0,
			// this gives 100, and then -400 + 100 = -300.
			float originY = (position[1] / position[3]) * (viewport[3] / 2);
			float scrollOffset = (-(viewport[3] / 2)) + originY + offset;
			IconsXmlReader.setScrollOffset(scrollOffset);

			sceneManager.resize(width, height, 0);

			MatrixUtils.popMatrix();
		}
	}

	@Override
	public void prepare(RenderContext context)
	{
		if (sceneManager != null && sceneManager.isLoaded())
		{
			sceneManager.prepare(null);
		}
	}

	public void release()
	{
		released = true;

		if (sceneManager != null)
		{
			// The delayed task holds this local reference, so it can still destroy the manager
			// after the field is nulled below.
			final SoundSceneManager manager = sceneManager;
			Runnable destroyTask = new Runnable()
			{
				public void run()
				{
					manager.destroy();
				}
			};

			// delay the release a little
			GLEngine.getInstance().postTaskDelayed(destroyTask, 300);

			sceneManager = null;
		}
	}

	public void show()
	{
		if (sceneManager != null)
		{
			sceneManager.resume();
		}
	}

	public void hide()
	{
		if (sceneManager != null)
		{
			sceneManager.pause();
		}
	}

	public void setOffset(float offset)
	{
		this.offset = offset;
	}

	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public void loadResources(final Context context)
	{
		KeyboardSettings.getInstance().runOnWorker(new Runnable()
		{
			@Override
			public void run()
			{
				if (context == null)
				{
					return;
				}
				// The field is read once on the worker. If release already cleared it, nothing is
				// loaded.
				final SoundSceneManager manager = sceneManager;
				if (manager == null)
				{
					return;
				}

				manager.selectScene(1);
				
				File cacheDir = ThemeLoader.getThemeCacheDir(KeyboardSettings.getInstance()
				        .getContext().getFilesDir(), context);
				manager.load(context, cacheDir, false);
				GlEffectManager effectManager = host.getEffectManager();

				try
				{
					if (manager.isLoaded())
					{
						if (manager.getSession().getSettings().isDetachRequired())
						{
							host.detachOverlay();
						}

						if (manager.getSession().getSettings().isResetRequired())
						{
							host.getEffectManager().resetLayers();
						}
						effectManager.finish();

					}
					else
					{
						effectManager.release();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				if (released)
				{
					release();
				}
			}
		});
	}
}
