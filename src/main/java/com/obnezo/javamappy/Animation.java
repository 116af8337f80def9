package com.obnezo.javamappy;

import com.obnezo.javamappy.util.Preconditions;

/**
 * <code>Animation</code> represents an animation cycle.
 * 
 * 
 */
public final class Animation {

	/**
	 * Sets the type of the animation specifies by the following the constants
	 * provided by Animation:
	 * 
	 * <ul>
	 * <li>ANIM_OFF = 0</li>
	 * <li>ANIM_LOOP_INC = 1</li>
	 * <li>ANIM_LOOP_DEC = 2</li>
	 * <li>ANIM_PINGPONG = 3</li>
	 * <li>ANIM_ONE_TO_ONE = 4</li>
	 * <li>ANIM_INCDEC = 5</li>
	 * <li>ANIM_DECINC = 6</li>
	 * <li>ANIM_BACKNFORTH = 7</li>
	 * <li>ANIM_FWDNBACK = 8</li>
	 * <li>ANIM_END = 9</li>
	 * </ul>
	 * 
	 * @param type
	 *                The type of the animation
	 * @throws IllegalArgumentException
	 *                 If the specified type is out of bounds
	 */
	public final void setType(int type) throws IllegalArgumentException {

		// Accepts only the constants ANIM_OFF through ANIM_END.
		Preconditions.checkRange(type, "type", ANIM_OFF, ANIM_END);

		this.type = type;
	}

	/**
	 * Sets the delay between frames
	 * 
	 * @param delay
	 *                The delay between frames
	 * @throws IllegalArgumentException
	 *                 if the delay is not equal to or greater than zero
	 */
	public final void setDelay(int delay) throws IllegalArgumentException {

		Preconditions.checkMin(delay, "delay", 0);

		this.delay = delay;
	}

	/**
	 * Sets the animation count
	 * 
	 * @param count
	 *                The animation count
	 * @throws IllegalArgumentException
	 *                 if the count is not equal to or greater than zero
	 */
	public final void setCount(int count) throws IllegalArgumentException {

		Preconditions.checkMin(count, "count", 0);

		this.count = count;
	}

	/**
	 * Sets the current slot which is the link to the frame which needs to be
	 * displayed.
	 * 
	 * @param currentFrameIndex
	 *                The current slot which will be linked to the current
	 *                animation frame
	 * @throws IllegalArgumentException
	 *                 if the current slot is not between 0 and the total frame
	 *                 count -1
	 */
	public final void setFrameIndex(int currentFrameIndex) {

		// setFrames must be called first. With the default empty array the range is 0 to -1, so
		// every index is rejected.
		Preconditions.checkRange(currentFrameIndex, "currentFrameIndex", 0,
				frames.length - 1);

		this.frameIndex = currentFrameIndex;
	}

	/**
	 * Returns the current frame of this animation.
	 * 
	 * @return int The current frame to go in the current tile
	 */
	public final int getCurrentFrame() {

		// Returns 0 instead of throwing when the index is outside frames, for example after a
		// shorter array was set.
		int frame = 0;
		if ((this.frameIndex >= 0) && (this.frameIndex <= (frames.length - 1))) {
			frame = frames[frameIndex];
		}
		return frame;
	}

	/**
	 * Sets the frames for this animation.
	 * 
	 * @param frames
	 *                An array of the frame values
	 * @throws IllegalArgumentException
	 *                 If the frames are null
	 */
	public final void setFrames(int[] frames)
			throws IllegalArgumentException {

		Preconditions.checkNotNull(frames, "frames");

		// The array is kept, not copied, so the caller's later changes show in the animation.
		this.frames = frames;
	}

	/**
	 * Advances the animation to the next frames based upon current conditions.
	 */
	public final void advance() {
		// Count down the delay before the next frame
		count--;
		// A frame step happens once count drops below zero. count is then reloaded with delay, so
		// there is one step every delay + 1 calls; a delay of 2 steps on every third call.
		if (count < 0) {
			count = delay;
			// Go through the various types and increment the cell
			switch (type) {
				// count still runs and reloads, but the frame never moves.
				case ANIM_OFF: // No animation
					break;
				case ANIM_LOOP_INC:
					frameIndex++;
					if (frameIndex >= frames.length) {
						frameIndex = 0;
					}
					break;
				case ANIM_LOOP_DEC:
					frameIndex--;
					if (frameIndex < 0) {
						frameIndex = frames.length - 1;
					}
					break;
				case ANIM_PINGPONG:
					// Plays forward once, returns to frame 0, then becomes ANIM_END and stays
					// there.
					frameIndex++;
					if (frameIndex >= frames.length) {
						frameIndex = 0;
						type = ANIM_END;
					}
					break;
				case ANIM_ONE_TO_ONE:
					// Stops on the last frame rather than wrapping.
					if (frameIndex < frames.length - 1) {
						frameIndex++;
					}
					break;

				case ANIM_INCDEC:
					// Bounces without repeating the ends: 4 frames give 0 1 2 3 2 1 0 1. With a
					// single frame the index reaches -1, and getCurrentFrame then returns 0.
					frameIndex++;
					if (frameIndex >= frames.length) {
						frameIndex -= 2;
						type = ANIM_DECINC;
					}
					break;
				case ANIM_DECINC:
					frameIndex--;
					if (frameIndex < 0) {
						frameIndex += 2;
						type = ANIM_INCDEC;
					}
					break;
				case ANIM_BACKNFORTH:
					// The mirror pair of INCDEC and DECINC: it starts by moving backward and
					// bounces between the two types.
					frameIndex--;
					if (frameIndex < 0) {
						frameIndex += 2;
						type = ANIM_FWDNBACK;
					}
					break;
				case ANIM_FWDNBACK:
					frameIndex++;
					if (frameIndex >= frames.length) {
						frameIndex -= 2;
						type = ANIM_BACKNFORTH;
					}
					break;
				case ANIM_END:
					break;
			}
		}
	}

	// The type of animation that is associated with this instance
	private int type;

	// The delay between frames
	private int delay;
	private int count;

	// The current slot
	private int frameIndex;

	// The frames that are related to the current animation
	private int[] frames = new int[0];

	// Constants for each of the animations that are associated with
	// a tiles animation
	public static final int ANIM_OFF = 0;
	public static final int ANIM_LOOP_INC = 1;
	public static final int ANIM_LOOP_DEC = 2;
	public static final int ANIM_PINGPONG = 3;
	public static final int ANIM_ONE_TO_ONE = 4;
	public static final int ANIM_INCDEC = 5;
	public static final int ANIM_DECINC = 6;
	public static final int ANIM_BACKNFORTH = 7;
	public static final int ANIM_FWDNBACK = 8;
	public static final int ANIM_END = 9;
}
