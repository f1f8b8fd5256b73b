/*
 * Sensor callbacks only store a copy of the latest values; render, on the frame loop, hands that
 * same array to each transformable in layer order. resume and pause bracket the listening, and
 * release also forgets the receivers.
 */
package com.elbelix.engine.scene.render;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.dalravik.scene.SceneManager;

import java.util.ArrayList;

/**
 * Listens to the gravity sensor while resumed and, once a frame, hands its latest values to each
 * transformable, in the order of their layers (lowest first).
 */
public class SceneRenderer implements Renderer, SensorEventListener {
	private final SensorManager sensorManager;
	private final ArrayList<SceneManager.Transformable> transformables = new ArrayList<>();
	private float[] values;

	public SceneRenderer(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public void addTransformable(SceneManager.Transformable transformable) {
		// Insertion keeps the list sorted by layer and stable: a new entry goes after those with
		// an equal layer. Adding layer 2 to layers 0, 2, 2 gives 0, 2, 2, 2 with the newcomer
		// last.
		int i = transformables.size();
		while (i > 0 && transformables.get(i - 1).layer > transformable.layer) {
			i--;
		}
		transformables.add(i, transformable);
	}

	@Override
	public void render() {
		// Read once into a local, so a sensor update during the loop cannot swap the array or null
		// it between transformables.
		float[] current = values;
		// Before the sensor's first values there is nothing to hand on.
		for (int i = 0; current != null && i < transformables.size(); i++) {
			transformables.get(i).applyTransform(current);
		}
	}

	/** Hands nothing on until the sensor gives new values; listening goes on until pause(). */
	public void stop() {
		values = null;
	}

	public void resume() {
		// A device without a gravity sensor registers nothing, so render never hands anything on.
		Sensor gravity = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) : null;
		if (gravity != null) {
			sensorManager.registerListener(this, gravity, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void pause() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	public void release() {
		pause();
		transformables.clear();
		values = null;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Cloned because the platform may reuse the event's values array.
		values = event.values.clone();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
