/*
 * Keeps a fixed-length history of touch points, with the newest first, storing an x, a y and a
 * clock time for each point plus a flag that marks special points. A down event shifts every entry
 * back by one, dropping the oldest, and writes a new head. A move event updates only the head's
 * coordinates. Up or cancel events clear the filled state.
 */
package com.android.inputmethod.keyboard.glEffect.trail;

import android.view.MotionEvent;

import com.android.inputmethod.keyboard.glEffect.animation.EasedValue;

public class TrailBuffer {
	
	private boolean filled = false;
	private int capacity;
	// x, y and time for each entry, newest first
	private float[] points;
	private float[] flags;
	private float lastTime = 0.0f;
	
	private EasedValue clock;
	
	public TrailBuffer(int size, EasedValue clock) {
		this.capacity = size;
		this.clock = clock;
		
		// Entry i takes slots i*3 to i*3+2, so a capacity of 4 needs 12 floats. The time slot
		// starts at -9999 until a push reaches it.
		points = new float[size * 3];
		flags = new float[size];
		for(int i=0; i<size; i++){
			points[i*3+2] = -9999.0f;
		}
		for(int i=0; i<size; i++){
			flags[i] = 0.0f;
		}
	}
	
	
	private void setHead(float x, float y){
		points[0] = x;
		points[1] = y;
	}
	
	private void push(float x, float y, boolean special){
		
		// The copy runs from the end toward the front, so each slot is read before it is
		// overwritten. The last entry is lost.
		for(int i=capacity-1; i>0; i--){
			points[i*3 + 0] = points[(i-1)*3 + 0];
			points[i*3 + 1] = points[(i-1)*3 + 1];
			points[i*3 + 2] = points[(i-1)*3 + 2];
			flags[i] = flags[i-1];
		}

		float time = clock.getProgress(); 
		points[0] = x;
		points[1] = y;
		points[2] = time;
		flags[0] = special ? 1.0f : 0.0f;
		lastTime = time;
		filled = true;
	}
	
	public void refreshTime(){
		if(!filled){
			return;
		}
		
		float time = clock.getProgress(); 
		// Only the head's time is refreshed; older entries keep the time they were pushed with.
		points[2] = time;
	}
	
	public float[] getFlags() {
		return flags;
	}
	
	public boolean isFilled() {
		return filled;
	}
	
	public int getCapacity() {
		return capacity;
	}
	
	public void handleEvent(float x, float y, int action, float offsetX, float offsetY, boolean special) {

		if(action == MotionEvent.ACTION_DOWN){
			push(x + offsetX, y + offsetY, special);
		}else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
            filled = false;
		}else if(action == MotionEvent.ACTION_MOVE){
			// A move changes the head's position but not its time, so the head stays the same
			// entry until the next down event.
			setHead(x + offsetX, y + offsetY);
		}
	}

	public float getLastTime() {
		return lastTime;
	}
	
	public float[] getPoints() {
		return points;
	}
	
}
