/*
 * Keeps per-scene callback lists and drives them once per frame from update. Each frame runs
 * tasks, renders, then runs slot-keyed runnables. It then polls IconsXmlReader for touch input and
 * turns changes in its pressed, dragging and running states into edge events. A press becomes
 * touch-down on the first pressed frame, touch-move on each later pressed frame, and touch-up on
 * the first released frame. Starting and stopping a drag enters and exits stages, and the running
 * state starts and stops lifecycles. Scripts can read the drag state through execute.
 */
package com.dalravik.scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.dalravik.scene.engine.theme.IconsXmlReader;
import com.elbelix.engine.scene.render.Renderer;

import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.PathDataParser;

public class SceneManager implements PathDataParser {

	/**
	 * Each list is called in insertion order. Duplicates are allowed, and a callback added twice
	 * runs twice.
	 */
	private ArrayList<Stage> stages;
	private ArrayList<Lifecycle> lifecycles;
	private ArrayList<TouchHandler> touchHandlers;
	private ArrayList<ScreenItem> items;
	private ArrayList<Task> tasks;
	private ArrayList<Attachable> listeners;
  /**
   * Keyed by slot, so adding to a slot that is already used replaces its runnable.
   */
  private Map<Integer, Runnable> pendingRunnables;
	private Renderer renderer;
	/**
	 * These flags record the last polled state, so each change fires its callbacks once and not on
	 * every frame.
	 */
	private boolean iconDragging= false;
	private boolean pressed = false;
	private boolean holdActive = false;

	public SceneManager(Renderer renderer)
	{ 
		this.renderer = renderer;
		this.stages = new ArrayList<Stage>();
		this.lifecycles = new ArrayList<Lifecycle>();
		this.touchHandlers = new ArrayList<TouchHandler>();
		this.items = new ArrayList<ScreenItem>();
		this.tasks = new ArrayList<Task>();
		this.listeners = new ArrayList<Attachable>();
    this.pendingRunnables = new HashMap<Integer,Runnable> ();
	}

	public void detachListeners()
	{
		for(int i=0;i<listeners.size();i++) { listeners.get(i).onDetach(); }
	}

	/**
	 * Empties every list and the slot map. It does not call onDetach, does not reset the three
	 * state flags, and leaves transformables already handed to the renderer in place.
	 */
	public void clear()
	{
		stages.clear();
		lifecycles.clear();
		touchHandlers.clear();
		items.clear();
		tasks.clear();
		listeners.clear();
		pendingRunnables.clear();
	}

	@Override
	public ParameterObject execute(String fn,ParameterObject... params) 
	{
		// The function name is matched exactly as spelled. Any other name returns null.
		if("isIconDraging".equals(fn)) 
		{
			 return new ParameterObject(isIconDragging());
		}
		return null;
	}

	public void update()
	{
		// Tasks run before rendering and pending runnables after it, so changes made by a task are
		// visible in the same frame's render.
		runTasks();
		renderer.render();
		runPending();

		//  ===  touch states ===
		if (IconsXmlReader.hasTouchEvent()) {
			// The event is consumed before dispatch, so each touch event reaches the handlers in
			// only one frame.
			IconsXmlReader.consumeTouchEvent();
			 float[] pt=IconsXmlReader.getTouchPoint();
			dispatchTouch(pt[0], pt[1]);
		}

		// ====   press / hold / release ====
		if (IconsXmlReader.isPressed()) {
			// Example: pressed over three frames, then released, gives down, move, move, up across
			// four update calls.
			if (!pressed) {
				pressed = true;
				pressItems();
			}
			else
			{
				holdItems();
			}
		} 
		else 
		{
			if (pressed) {
				pressed = false;
				releaseItems();
			}
		}

		 //=== dragging states===
		if (IconsXmlReader.isDragging()) {
			// Stages only react when dragging starts or stops, not on each frame while it lasts.
			if (!iconDragging) {
				iconDragging = true;
				beginStages();
			}
		} 
		else 
		{
			if (iconDragging) {
				iconDragging = false;
				endStages();
			}
		}

		// ==== hold lifecycle ====
		if (IconsXmlReader.isRunning()) {
			// Like dragging, lifecycles get start and stop only when the running state changes.
			if (!holdActive) {
				holdActive = true;
				beginLifecycles();
			}
		} else {
			if (holdActive) {
				holdActive = false;
				endLifecycles();
			}
		}
	}

  private void releaseItems()
  {
    touchUpItems();
  }
  private void holdItems()
  {
    touchMoveItems();
  }

  private void beginLifecycles()
  {
    startLifecycles();
  }

  private void pressItems()
  {
   
    touchDownItems();
  }

  private void dispatchTouch(float x, float y)
  {
    // Handlers get the raw touch point, with no screen or viewport choice.
    for (int i = 0; i < touchHandlers.size(); i++) 
    {
      touchHandlers.get(i).onTouch(x, y);
    }
  }


  private void touchMoveItems()
  {
    for (int i = 0; i < items.size(); i++)
     {
      ScreenItem it = items.get(i);
      float x, y;
      // Screen-relative items get the touch point on the screen, and the others the point in the
      // viewport. The same rule applies on press and release.
      if (it.screenRelative) 
      {
        x = IconsXmlReader.getScreenTouchX();
        y = IconsXmlReader.getScreenTouchY();
      } 
      else 
      {
        x = IconsXmlReader.getViewportTouchX();
        y = IconsXmlReader.getViewportTouchY();
      }
      it.onTouchMove(x, y);
    }
  }


  private void startStages() 
  {
    // These loops read size on every pass, so a callback that adds to the same list also gets its
    // new entry called in that pass.
    for (int i = 0; i < stages.size(); i++)
    {
      stages.get(i).enter();
    }
  }
  
 
  private void touchUpItems()
  {
    for (int i = 0; i < items.size(); i++) 
    {
      ScreenItem it = items.get(i);
      float x, y;
      if (it.screenRelative)
       {
        x = IconsXmlReader.getScreenTouchX();
        y = IconsXmlReader.getScreenTouchY();
      } 
      else 
      {
        x = IconsXmlReader.getViewportTouchX();
        y = IconsXmlReader.getViewportTouchY();
      }
      it.onTouchUp(x, y);
    }
  }
 
  private void beginStages()
  {
    startStages();
  }
  private void stopLifecycles()
  {
    for (int i = 0; i < lifecycles.size(); i++)
     {
      lifecycles.get(i).stop();
    }
  }

  private void endLifecycles()
  {
    stopLifecycles();
  }
  private void startLifecycles()
  {
    for (int i = 0; i < lifecycles.size(); i++)
     {
      lifecycles.get(i).start();
    }
  }
  private void endStages() 
  {
    stopStages();
  }
  private void stopStages()
  {
    for (int i = 0; i < stages.size(); i++)
     {
      stages.get(i).exit();
    }
  }
  private void touchDownItems()
  {
    for (int i = 0; i < items.size(); i++)
     {
      ScreenItem it = items.get(i);
      float x, y;
      if (it.screenRelative) 
      {
        x = IconsXmlReader.getScreenTouchX();
        y = IconsXmlReader.getScreenTouchY();
      } 
      else 
      {
        x = IconsXmlReader.getViewportTouchX();
        y = IconsXmlReader.getViewportTouchY();
      }
      it.onTouchDown(x, y);
    }
  }
  /**
   * Runnables run every frame until removed from their slot. HashMap order means slots run in no
   * fixed order. Null entries are skipped. A copy is iterated, as a runnable may remove its slot.
   */
  private void runPending()
  {
    // Returning early skips copying the values when no slot is used.
    if (pendingRunnables.isEmpty()) return;
    for (Runnable r : new ArrayList<Runnable>(pendingRunnables.values()))
    {
      if (r != null) r.run();
    }
  }

  private void runTasks()
  {
    for (int i = 0; i < tasks.size(); i++)
     {
      tasks.get(i).execute();
    }
  }

  public void removeRunnable(int slot)
  {
    // A runnable can remove any slot while runPending runs. Because the copy is taken before the
    // pass, a removed runnable still runs in that pass and stops from the next frame.
    pendingRunnables.remove(slot);
  }
	public void addRunnable(int slot,Runnable runnable)
	{
		pendingRunnables.put(slot, runnable);
	}

	public void addItem(ScreenItem item)
	{
		items.add(item);
	}

	public void addLayered(Transformable transformable,int order)
	{
		// The layer is set before the renderer receives the object. The object is not kept in any
		// list here, so clear does not remove it.
		transformable.layer=order;
		renderer.addTransformable(transformable);
	}

	public void addLifecycle(Lifecycle lifecycle)
	{
		lifecycles.add(lifecycle);
	} 

	public void addStage(Stage stage)
	{
		stages.add(stage);
	}

	public void addListener(Attachable listener)
	{
		listeners.add(listener);
	}

	public void addTouchHandler(TouchHandler touchHandler)
	{
		touchHandlers.add(touchHandler);
	}

	public boolean isIconDragging()
	{
		return iconDragging;
	}

	public void attachListeners()
	{
		// Listeners are attached in insertion order, and detachListeners walks the same order.
		for(int i=0;i<listeners.size();i++) { listeners.get(i).onAttach(); }
	}


	// === Base abstract classes ===
	public abstract static class TouchHandler
	{
		/**
		 * Receives each consumed touch event's point once.
		 */
		public abstract void onTouch(float x,float y);
	}

	public abstract static class Stage 
	{
		/**
		 * enter runs when dragging starts and exit when it stops.
		 */
		public abstract void enter();
		public abstract void exit();
	}

	public abstract static class Lifecycle 
	{
		/**
		 * start runs when the reader reports running and stop when it stops.
		 */
		public abstract void start();
		public abstract void stop();
	}

	public abstract static class ScreenItem 
	{
		/**
		 * Defaults to screen coordinates unless an item sets this to false.
		 */
		public boolean screenRelative = true;
		/**
		 * Each frame of a press gives exactly one of these three calls.
		 */
		public abstract void onTouchUp(float x, float y);
		public abstract void onTouchDown(float x, float y);
		public abstract void onTouchMove(float x, float y);
	}

	public abstract static class Transformable 
	{
	  public int layer;
		/**
		 * layer is set by addLayered before the renderer receives the object.
		 */
		public abstract void applyTransform(float[] matrix);
	}

	public abstract static class Attachable 
	{
		/**
		 * Called only through attachListeners and detachListeners.
		 */
		public abstract void onAttach();
		public abstract void onDetach();
	}

	public abstract static class Task 
	{
		/**
		 * Runs once per frame, before rendering.
		 */
		public abstract void execute();
	}

}
