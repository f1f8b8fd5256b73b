/*
 * Script-driven repeating or one-shot timer that runs on the GL engine's task queue instead of
 * java.util.Timer threads; the inherited scheduling methods throw. A start command posts
 * wrapperTask after delay, and each time it runs it queues task on the scene's event manager under
 * this object's hash code, then reposts itself after period. task calls the named script function
 * in the target context and removes its queued entry. setHost and setTarget must be called before
 * starting, because task does nothing while either is null.
 */
package com.elbelix.animation;

import android.text.TextUtils;

import com.dalravik.scene.ThemeScene;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import theme_engine.model.ModelNode;
import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.PathDataParser;
import theme_engine.script.ScriptTarget;

public final class ScriptTimer extends Timer implements PathDataParser {
    private String name;
    private boolean once;
    private long delay;
    private long period;
    private boolean started = false;
    private Runnable task;
    private Runnable wrapperTask = null;
    private ThemeScene host;
    private ScriptTarget target;
    /**
     * Context id cached by setTarget whenever a non-null target is set.
     */
    private int targetId;

    /**
     * Reads the name and the optional delay and period attributes; absent or empty ones keep their
     * current values, and non-numeric text throws NumberFormatException.
     */
    public static ScriptTimer applyAttributes(ScriptTimer scriptTimer, ModelNode model) {
        scriptTimer.name = model.getName();
        String delayStr = model.getAttrs().get("delay");
        if (!TextUtils.isEmpty(delayStr)) {
            scriptTimer.delay = Long.parseLong(delayStr);
        }
        String periodStr = model.getAttrs().get("period");
        if (!TextUtils.isEmpty(periodStr)) {
            scriptTimer.period = Long.parseLong(periodStr);
        }
        return scriptTimer;
    }

    private void cancelTask() {
        if (this.wrapperTask != null) {
            com.cmcm.gl.engine.c3dengine.GLEngine.getInstance().removeTask(this.wrapperTask);
            // Clearing the field also stops wrapperTask from reposting itself, since it checks
            // this field before posting again.
            this.wrapperTask = null;
        }
        // Calls Timer.purge directly, because this class's own purge override throws.
        super.purge();
    }

    private void scheduleTask(final String functionName) {
        this.task = new Runnable() {
            @Override
            public void run() {
                if (ScriptTimer.this.host != null && ScriptTimer.this.target != null) {
                    // Without a name the function is called at the target's top level; with one it
                    // is called on the named object.
                    if (ScriptTimer.this.name == null) {
                        ScriptTimer.this.target.callFunction(ScriptTimer.this.targetId, functionName);
                    } else {
                        ScriptTimer.this.target.callObjectFunction(ScriptTimer.this.targetId, ScriptTimer.this.name, functionName);
                    }
                    // Removes the queued entry under the same hash-code key that wrapperTask added
                    // it with.
                    ScriptTimer.this.host.getEventManager().removeRunnable(ScriptTimer.this.hashCode());
                }
                // A startOnce timer cancels itself after its first run, so it can be started again.
                if (ScriptTimer.this.once) {
                    ScriptTimer.this.cancelTask();
                    ScriptTimer.this.started = false;
                }
            }
        };
        // Hands the task to the scene and re-posts itself every period until cancelled
        this.wrapperTask = new Runnable() {
            @Override
            public void run() {
                if (ScriptTimer.this.host != null && ScriptTimer.this.task != null) {
                    ScriptTimer.this.host.getEventManager().addRunnable(ScriptTimer.this.hashCode(), ScriptTimer.this.task);
                }
                if (ScriptTimer.this.wrapperTask != null) {
                    // Period is read at each repost, so setPeriod takes effect from the next
                    // cycle, while delay applies only when scheduling.
                    com.cmcm.gl.engine.c3dengine.GLEngine.getInstance().postTaskDelayed(ScriptTimer.this.wrapperTask, ScriptTimer.this.period);
                }
            }
        };
        com.cmcm.gl.engine.c3dengine.GLEngine.getInstance().postTaskDelayed(this.wrapperTask, this.delay);
    }

    private void unsupported() {
        throw new RuntimeException("com.ksmobile.launcher.theme.lib.utils.Timer not support this method");
    }

    @Override
    public void cancel() {
        unsupported();
    }

    @Override
    public int purge() {
        unsupported();
        return 0;
    }

    @Override
    public void schedule(TimerTask task, long delay) {
        unsupported();
    }

    @Override
    public void schedule(TimerTask task, long delay, long period) {
        unsupported();
    }

    @Override
    public void schedule(TimerTask task, Date when) {
        unsupported();
    }

    @Override
    public void schedule(TimerTask task, Date when, long period) {
        unsupported();
    }

    @Override
    public void scheduleAtFixedRate(TimerTask task, long delay, long period) {
        unsupported();
    }

    @Override
    public void scheduleAtFixedRate(TimerTask task, Date when, long period) {
        unsupported();
    }

    @Override
    public ParameterObject execute(String method, ParameterObject... args) {
        if ("unint".equals(method)) {
            cancelTask();
            // super.cancel() reaches Timer's real cancel, since the override here throws; host and
            // target are nulled so any task still queued does nothing.
            super.cancel();
            setHost(null);
            setTarget(null);
            this.task = null;
            this.wrapperTask = null;
        } else if ("start".equals(method)) {
            // once is set before the started check, so calling start on a running startOnce timer
            // makes it repeat instead of stopping after one run.
            this.once = false;
            if (args != null) {
                // The started flag blocks a second schedule until stop or a finished one-shot run
                // clears it; with no arguments the script function "task" is called.
                if (this.started) {
                    return null;
                }
                this.started = true;
                scheduleTask(args[0].mSValue);
                return null;
            } else if (this.started) {
                return null;
            } else {
                this.started = true;
                scheduleTask("task");
                return null;
            }
        } else if ("startOnce".equals(method)) {
            this.once = true;
            if (args != null) {
                if (this.started) {
                    return null;
                }
                this.started = true;
                scheduleTask(args[0].mSValue);
                return null;
            } else if (this.started) {
                return null;
            } else {
                this.started = true;
                scheduleTask("task");
                return null;
            }
        } else if ("stop".equals(method)) {
            if (this.started) {
                cancelTask();
                this.started = false;
            }
        } else if ("setDelay".equals(method)) {
            // Float arguments are truncated to long.
            this.delay = (long) args[0].mFValue;
        } else if ("setPeriod".equals(method)) {
            this.period = (long) args[0].mFValue;
        }
        return null;
    }

    public void setHost(ThemeScene host) {
        this.host = host;
    }

    public void setTarget(ScriptTarget target) {
        this.target = target;
        if (this.target != null) {
            this.targetId = this.target.getContextId();
        }
    }
}
