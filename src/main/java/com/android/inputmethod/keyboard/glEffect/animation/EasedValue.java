/*
 * Keeps a speed factor that eases toward 1 after fadeIn and toward 0 after fadeOut, and adds
 * elapsed real time, scaled by that factor, to a progress clock. update must run once per frame,
 * and onStart and onStop fire once on each change of state.
 */
package com.android.inputmethod.keyboard.glEffect.animation;

import android.os.SystemClock;

public class EasedValue
{

	private long lastTime = 0;
	private float value = 1f;
	private float progress;
	private int state = 0;
	private boolean lastState = true;

	public EasedValue()
	{

	}

	public float getProgress()
	{
		return progress;
	}

	public void fadeOut()
	{
		state = 1;
	}

	public void update()
	{
		if (state == 0)
		{
			if (!lastState)
			{
				lastState = true;
				onStart();
				// Resetting the clock here means the time spent stopped is not added as one large
				// delta when movement resumes.
				lastTime = SystemClock.elapsedRealtime();
			}

			if (value != 1)
			{
				// Each call closes 20% of the remaining gap, so 0.5 becomes 0.6 and then 0.68, and
				// the value snaps to 1 once it is within 0.02.
				value += (1 - value) * 0.2f;
				if (Math.abs(value - 1) < 0.02)
					value = 1;
			}
		}
		else if (state == 1)
		{
			if (lastState)
			{
				lastState = false;
				onStop();
			}

			if (value != 0)
			{
				// Fading out closes only 1% of the gap per call, so it runs much slower than
				// fading in.
				value += (0 - value) * 0.01f;

				if (Math.abs(value) < 0.02)
					value = 0;
			}
		}

		if (value != 0)
		{
			long time = SystemClock.elapsedRealtime();
			// A lastTime of 0 means there is no reading yet, so the first tick adds zero progress.
			if (lastTime == 0)
				lastTime = time;

			float delta = (time - lastTime) / 1000f;
			progress += delta * value;
			lastTime = time;
		}
	}

	public void onStop()
	{

	}

	public void fadeIn()
	{
		state = 0;
	}

	public void onStart()
	{

	}
}
