/*
 * A single star: random type and drift are fixed at construction, and update only moves it and
 * counts frames, leaving fading to the drawing code.
 */
package galsavio.analog_clock_live_wallpaper;

import java.util.Random;

/**
 * One touch star. type (0 to 3) picks its bitmap and how fast it fades; SunsetClock's drawStars
 * lowers alpha and recycles it once alpha reaches 0.
 */
public class Particle {

	private static final Random random = new Random();
	float x, y;
	float alpha = 255;
	int age;
	int type = random.nextInt(4);
	/**
	 * Each speed lies in [-2, 2), so a particle drifts less than 2 px per axis on every update.
	 */
	private float xSpeed = random.nextFloat() * 4 - 2;
	private float ySpeed = random.nextFloat() * 4 - 2;

	public Particle(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** Drifts one step and grows one frame older. */
	public void update() {
		x += xSpeed;
		y += ySpeed;
		age++;
	}
}
