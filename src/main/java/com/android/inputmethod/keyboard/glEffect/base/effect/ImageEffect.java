/*
 * Shows a physics scene whose config text and bitmaps are read from the owner's theme. The
 * constructor builds the scene, uses it as the view, and registers a callback that turns each
 * incoming transform matrix into the scene's gravity. Each frame the scene is centered within the
 * configured size, where -1 stands for the parent's size.
 */
package com.android.inputmethod.keyboard.glEffect.base.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.inputmethod.keyboard.glEffect.element.EffectConfig;
import com.android.inputmethod.keyboard.glEffect.element.EffectContext;
import com.android.inputmethod.keyboard.glEffect.element.TouchHandler;
import com.cmcm.gl.engine.batch.BatchPool;
import com.cmcm.gl.engine.batch.item.ShapeClipItem;
import com.cmcm.gl.engine.c3dengine.physics.scene.PhysicsScene;
import com.dalravik.scene.SceneManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ImageEffect extends TouchHandler{
	private PhysicsScene physicsScene;

	public ImageEffect(EffectContext owner , EffectConfig config){
		super(owner , config);
		physicsScene = createPhysicsScene();
		setView(physicsScene);
		setupCallback();
		
		markDirty();
	}


	private PhysicsScene createPhysicsScene(){
		// Bitmap requests from the scene are decoded from theme streams. The result is null on any
		// failure, and the stream is closed in every case.
		PhysicsScene scene = new PhysicsScene(){

			@Override
			public Bitmap loadBitmap(String path) {
				InputStream inStream = null;
				try {
				inStream = ImageEffect.this.getOwner().getTheme().open(path);							
				return BitmapFactory.decodeStream(inStream);
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(inStream != null){
						try {
							inStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return null;
			}

		};

		try {
			// If opening or parsing the config fails, the error is printed and the scene is
			// returned without its config.
			InputStream stream = getOwner().getTheme().open(getConfig().path);
			
			scene.loadConfig(readStreamToString(stream));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return scene;
	}


	/**
	 * Joins the lines and puts "\n" after each one: "a\nb" becomes "a\nb\n", and an empty stream
	 * gives "".
	 */
	public static String readStreamToString(InputStream stream) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		String output = "";
		try {
		String next = null;
		while((next = reader.readLine())!= null){
			output += next;
			output += "\n";
		}
		stream.close();
		reader.close();
		}catch (IOException e) {
			e.printStackTrace();
		}

		return output;
	}


	private void setupCallback() {
		SceneManager.Transformable callback = new SceneManager.Transformable(){

			@Override
			public void applyTransform(float[] mat) {
				physicsScene.setGravityFrom(mat);
			}
		};	

		// Every matrix passed to this callback sets the scene's gravity.
		getOwner().addLayered(callback , 9);
	}


	@Override
	public void prepareFrame(BatchPool pool , ShapeClipItem parent) {
		super.prepareFrame(pool , parent);

		float width = getConfig().width;
		// A configured size of -1 means the parent's size. With a parent width of 480, x becomes
		// 240.
		if(getConfig().width == -1){
			width = parent.width ;
		}

		float height = getConfig().height;
		if(getConfig().height == -1){
			height = parent.height;
		}

		physicsScene.position().x = width / 2;
		physicsScene.position().y = -height / 2;
		// The cast to int truncates fractional sizes.
		physicsScene.setSize((int)width , (int)height);	
	}
}
