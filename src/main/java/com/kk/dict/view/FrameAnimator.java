/*
 * Plays a looping frame animation on an ImageView by posting a Runnable that shows one drawable,
 * advances the index and posts itself again after the frame duration. start and stop switch the
 * running flag that the Runnable checks, so a post still pending after stop does nothing.
 */
package com.kk.dict.view;

import android.os.Handler;
import android.widget.ImageView;

public class FrameAnimator {

    private final ImageView imageView;
    /**
     * Bound to the constructing thread's Looper, so the animator must be built on a thread that
     * has one, normally the UI thread.
     */
    private final Handler handler = new Handler();
    private int[] frames = new int[0];
    private int frameDuration;
    private int frameIndex;
    private boolean running;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!running || frames.length == 0) {
                return;
            }
            imageView.setImageResource(frames[frameIndex]);
            // Wraps to 0 after the last frame; with 3 frames the shown indexes go 0, 1, 2, 0.
            frameIndex = (frameIndex + 1) % frames.length;
            handler.postDelayed(this, frameDuration);
        }
    };

    private FrameAnimator(ImageView imageView) {
        this.imageView = imageView;
    }

    public static FrameAnimator create(ImageView imageView) {
        return new FrameAnimator(imageView);
    }

    /**
     * @param frames drawable resources of the frames, in order
     * @param frameDuration how long each frame shows, in milliseconds
     */
    public void setFrames(int[] frames, int frameDuration) {
        this.frames = frames == null ? new int[0] : frames;
        this.frameDuration = frameDuration;
        this.frameIndex = 0;
    }

    public void start() {
        // A second start while running is ignored, so two chains of posts never run at once.
        if (running) {
            return;
        }
        running = true;
        frameIndex = 0;
        handler.post(nextFrame);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(nextFrame);
    }
}
