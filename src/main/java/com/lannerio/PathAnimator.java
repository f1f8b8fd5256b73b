/*
 * Moves the animation's target along a path built from path data, taken either from the "d"
 * attribute of a "path" element in an XML stream or from a string. Each update() advances a
 * distance by a per-frame step, maps it through the chosen easing curve, samples the point with
 * PathMeasure and converts it to scene coordinates, turning the target to face the direction of
 * travel when rotation is on. The repeat mode chooses looping, back-and-forth or single-pass play.
 * The play, pause and stop commands, arriving through execute, set the flags that update() checks
 * on the next frame.
 */
package com.lannerio;

import android.graphics.PathMeasure;
import android.util.Xml;

import com.cmcm.gl.engine.c3dengine.tween.Easing;
import com.cmcm.gl.engine.c3dengine.tween.EasingType;
import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;
import com.dalravik.scene.ThemeScene;
import com.elbelix.engine.core.sprite.animation.AnimationBase;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import theme_engine.script.CommandParser.ParameterObject;

public class PathAnimator extends AnimationBase implements theme_engine.script.PathDataParser {
	/**
	 * Two-element x,y buffers filled by PathMeasure.getPosTan; nextPos holds the point one step
	 * ahead of currentPos.
	 */
	private float[] currentPos, nextPos;
	private float[] startPos, tangent;
	/**
	 * Used to turn distance into a 0..1 fraction for the easing curve and back into path units.
	 */
	private float pathLength;
	private PathMeasure pathMeasure;
	/**
	 * Distance travelled in path units before easing, kept between 0 and about pathLength by the
	 * repeat-mode logic in update().
	 */
	private float distance;
	/**
	 * frameStep is the current advance per frame; baseStep is the resting speed that deceleration
	 * settles back to.
	 */
	private float frameStep, baseStep;
	private float maxStep;
	/**
	 * Fraction of the gap to maxStep closed each accelerating frame, so the step 6 with target 16
	 * becomes 6 + 10*0.8 = 14. Deceleration closes only 1 - 0.8 = 0.2 of its gap per frame.
	 */
	private float easeFactor;
	
	private Easing easing;
	private List<Easing> easings;

	/**
	 * Parallel to easings by index; setEasing relies on both lists keeping the same order.
	 */
	private String[] easingNames;
	private int repeatMode;
	private float angle, rotateAngle;
	private boolean rotate = true;
	private boolean playing = true;
	private boolean paused = false;
	private boolean stopRequested = false;
	private boolean accelerating = false;
	private boolean decelerating = false;
	private boolean forward = true;

	private final String pathTag = "path";
	/**
	 * Values compared against repeatMode, which comes straight from the integer "repeat"
	 * attribute.
	 */
	private final int modeOnce = 0;
	private final int modeRepeat = 1;
	private final int modePingPong = 2;

	public PathAnimator(ThemeScene themeScene, InputStream inputStream) {
		this.easing = EasingType.LINEAR_EASE_NONE;
		this.distance = 0.0F;
		this.currentPos = new float[2];
		this.nextPos = new float[2];
		this.startPos = new float[2];
		this.tangent = new float[2];
		this.frameStep = 6.0F;
		this.baseStep = this.frameStep;
		this.maxStep = 0.0F;
		this.easeFactor = 0.8F;
		this.repeatMode = modeRepeat;
		this.playing = true;
		this.paused = false;
		this.stopRequested = false;
		this.accelerating = false;
		this.decelerating = false;
		this.forward = true;
		
		// Sets pathMeasure and pathLength, which update() and setFinishTime need.
		loadPath(inputStream);
		initEasings();
	}

	public PathAnimator(ThemeScene themeScene, String pathData)
	{
		this.easing = EasingType.LINEAR_EASE_NONE;
		this.distance = 0.0F;
		this.currentPos = new float[2];
		this.nextPos = new float[2];
		this.startPos = new float[2];
		this.tangent = new float[2];
		this.frameStep = 6.0F;
		this.baseStep = this.frameStep;
		this.maxStep = 0.0F;
		this.easeFactor = 0.8F;
		this.repeatMode = modeRepeat;
		this.playing = true;
		this.paused = false;
		this.stopRequested = false;
		this.accelerating = false;
		this.decelerating = false;
		this.forward = true;
		
		// forceClosed is true, so the measured length includes the closing segment back to the
		// first point.
		this.pathMeasure = new PathMeasure(PathDataParser.parsePath(pathData), true);
		this.pathLength = this.pathMeasure.getLength();
		initEasings();
	}

	private void initEasings() {
		this.easingNames = new String[] { "CIRC_EASE_IN", "CIRC_EASE_OUT",
				"CIRC_EASE_IN_OUT", "LINEAR_EASE_IN", "LINEAR_EASE_OUT",
				"LINEAR_EASE_IN_OUT", "LINEAR_EASE_NONE" };
		this.easings = new ArrayList<>();
		this.easings.add(EasingType.CIRC_EASE_IN);
		this.easings.add(EasingType.CIRC_EASE_OUT);
		this.easings.add(EasingType.CIRC_EASE_IN_OUT);
		this.easings.add(EasingType.LINEAR_EASE_IN);
		this.easings.add(EasingType.LINEAR_EASE_OUT);
		this.easings.add(EasingType.LINEAR_EASE_IN_OUT);
		this.easings.add(EasingType.LINEAR_EASE_NONE);
	}

	/**
	 * Places the target at startPos, the point recorded on the frame where distance was 0,
	 * flipping y against the screen height and offsetting x by the centre.
	 */
	private void updateTransform() {
		this.target.getPosition().x = (this.startPos[0] - SceneConstants.CENTER_X);
		this.target.getPosition().y = (SceneConstants.SCREEN_HEIGHT - this.startPos[1]);
		this.target.getRotation().y = this.angle;
	}

	/**
	 * A malformed number throws NumberFormatException. finishTime is applied before acceleration,
	 * so a new baseStep is already in place when accelerate sets maxStep.
	 */
	public static PathAnimator parseAttributes(Map<String, String> map, PathAnimator pathAnimator)
	{
		// Every key present is applied.
		if (map.containsKey("rotate")) {
			pathAnimator.setRotate(Boolean.parseBoolean(map.get("rotate")));
		}
		if (map.containsKey("repeat")) {
			pathAnimator.setRepeatMode(Integer.parseInt(map.get("repeat")));
		}
		if (map.containsKey("finishTime")) {
			pathAnimator
					.setFinishTime(Float.parseFloat(map.get("finishTime")));
		}
		if (map.containsKey("acceleration")) {

			pathAnimator
					.accelerate(Float.parseFloat(map.get("acceleration")));
		}
		if (map.containsKey("easing")) {
			pathAnimator.setEasing(map.get("easing"));
		}
		return pathAnimator;
	}

	/**
	 * On later updates the stopRequested branch resets distance to 0 and moves the target back to
	 * startPos.
	 */
	public void stop() {
		this.stopRequested = true;
		this.playing = false;
		this.paused = false;
	}

	@Override
	public void onFinish() {
	}

	// Direction in degrees of the segment from -> to, measured from the y axis.
	public float angleBetween(float[] from,
			float[] to) {
		float dx = to[0] - from[0];
		float dy = to[1] - from[1];
		if (dy != 0.0F) {
			// atan gives -90..90. Adding 180 covers segments going toward smaller y, for example
			// (0,0) to (1,-1) gives -45 + 180 = 135.
			float degrees = (float) Math.toDegrees(Math.atan(dx / dy));
			if (dy < 0.0F)
				degrees += 180.0F;
			return degrees;
		}

		// A horizontal segment heads 90 to the right and -90 to the left; a zero-length one 90.
		return dx < 0.0F ? -90.0F : 90.0F;

	}

	/**
	 * Unknown commands are ignored, and the result is null for every command.
	 */
	@Override
	public ParameterObject execute(String command,
			ParameterObject... parameterObject) {
		if ("play".equals(command)) {
			play();
		} else if ("pause".equals(command)) {
			pause();
		} else if ("stop".equals(command)) {
			stop();
		}
		return null;
	}

	public void play() {
		this.playing = true;
		this.paused = false;
		this.stopRequested = false;
	}

	// Step per frame so that the whole path is covered in finishTime milliseconds at 60 fps.
	public void setFinishTime(float finishTime) {
		// For example, a path of length 1200 with finishTime 2000 gives 1200 / 2 / 60 = 10 units
		// per frame. baseStep is reset too, so deceleration returns to this speed.
		this.frameStep = (float) (this.pathLength / (finishTime / 1000.0D) / 60.0D);
		this.baseStep = this.frameStep;
	}

	public void setRepeatMode(int mode) {
		this.repeatMode = mode;
	}

	/**
	 * If several path elements appear, the last one's "d" wins. Parse errors are printed, and the
	 * stream is closed in every case.
	 */
	public void loadPath(InputStream xmlInputStream) {
		String pathData = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(xmlInputStream, "UTF-8");
			for (int evt = xmlParser.getEventType(); evt != XmlPullParser.END_DOCUMENT; evt = xmlParser
					.next()) {
				if ((evt == XmlPullParser.START_TAG)
						&& (xmlParser.getName().equals(pathTag))) {
					pathData = xmlParser.getAttributeValue(null, "d");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				xmlInputStream.close();
			} catch (Exception e) {
			}
		}

		this.pathMeasure = new PathMeasure(PathDataParser.parsePath(pathData),
				true);
		this.pathLength = this.pathMeasure.getLength();

	}

	/**
	 * A name not in easingNames leaves the current easing unchanged.
	 */
	public void setEasing(String name) {
		for (int i = 0; i < this.easingNames.length; i++)
			if (this.easingNames[i].equals(name)) {
				this.easing = this.easings.get(i);
				return;
			}
	}

	public void setRotate(boolean rotate) {
		this.rotate = rotate;
	}

	@Override
	public void update() {

		if (this.playing) {
			if (this.accelerating) {
				// Reaching maxStep switches to deceleration and skips movement for this frame.
				if (this.frameStep >= this.maxStep) {
					this.accelerating = false;
					this.decelerating = true;
					return;
				}

				this.frameStep = (this.frameStep + (this.maxStep - this.frameStep)
						* this.easeFactor);
			} else if (this.decelerating) {
				// Deceleration ends once the step is back at baseStep, again without moving this
				// frame.
				if (this.frameStep <= this.baseStep) {
					this.decelerating = false;

					return;
				}

				this.frameStep = (float) (this.frameStep + (this.baseStep - this.frameStep)
						* (1.0D - this.easeFactor));
			}

			// First frame of a pass: sample both the current and the look-ahead point, and record
			// the start position and initial heading.
			if (this.distance == 0.0F) {
				float startDist = this.easing.getInterpolation(this.distance
						/ this.pathLength)
						* this.pathLength;
				this.pathMeasure.getPosTan(startDist, this.currentPos, this.tangent);
				float aheadDist = this.easing.getInterpolation((this.distance + this.frameStep)
						/ this.pathLength)
						* this.pathLength;
				this.pathMeasure.getPosTan(aheadDist, this.nextPos, this.tangent);
				this.startPos[0] = this.currentPos[0];
				this.startPos[1] = this.currentPos[1];
				this.angle = angleBetween(this.currentPos, this.nextPos);
			} else {
				// Later frames reuse the previous look-ahead point as the current one, so each
				// frame needs only one new sample.
				this.currentPos[0] = this.nextPos[0];
				this.currentPos[1] = this.nextPos[1];
				float nextDist = this.easing.getInterpolation((this.distance + this.frameStep)
						/ this.pathLength)
						* this.pathLength;
				this.pathMeasure.getPosTan(nextDist, this.nextPos, this.tangent);

			}

			if (this.rotate) {
				this.rotateAngle = angleBetween(this.currentPos, this.nextPos);
				this.target.getRotation().y = this.rotateAngle;
			}

			// Same mapping as updateTransform: path x minus the centre, and y flipped against the
			// screen height.
			this.target.getPosition().x = (this.currentPos[0] - SceneConstants.CENTER_X);
			this.target.getPosition().y = (SceneConstants.SCREEN_HEIGHT - this.currentPos[1]);

			// 1: loop, 2: back and forth, otherwise play once
			if (this.repeatMode == modeRepeat) {
				this.distance += this.frameStep;

				// Example: with length 100 and step 6, distance goes from 96 to 102, which exceeds
				// 100, so it resets to 0 and updateTransform then places the target at startPos.
				if (this.distance > this.pathLength) {

					this.distance = 0.0F;

				} else {

					return;
				}
 			} else{
				if( repeatMode == modePingPong )
				{

					if ((this.distance < this.pathLength) && (this.forward))
					{
						this.distance += this.frameStep;
					}
					else if ((this.distance > 0.0F) && (!this.forward))
					{
						this.distance -= this.frameStep;
					}

					// Reaching or overshooting either end reverses direction and takes one step
					// back. This mode always returns before updateTransform.
					if (this.distance >= this.pathLength)
					{
						this.forward = false;
						this.distance -= this.frameStep;
					}
					else if ((this.distance <= 0.0F) && (!this.forward))
					{
						this.forward = true;
						this.distance += this.frameStep;
					}else{
						return;
					}
					return;
				}
				else
				{
					this.distance += this.frameStep;

					// Single pass: distance is clamped to the end and playing turns off, so later
					// updates fall through to the pause and stop checks.
					if (this.distance > this.pathLength)
					{
						this.playing = false;
						this.distance = this.pathLength;
					}else{
						return;
					}
				}
			}


			updateTransform();
			return;
		}



     	// While paused, distance and position are left as they are.
     	if (this.paused) {
			return;
		}



		// Runs on every update while stopped; the zero distance makes the next play resample from
		// the path start.
		if (this.stopRequested) {
				this.distance = 0.0F;
				updateTransform();
		
		}



	}

	public void pause() {
		this.paused = true;
		this.playing = false;
		this.stopRequested = false;
	}

	/**
	 * Takes effect on the next update. If targetStep is not above the current step, that update
	 * switches straight to decelerating.
	 */
	public void accelerate(float targetStep) {
		this.accelerating = true;
		this.maxStep = targetStep;
	}

}
