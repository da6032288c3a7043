package com.solvavo.rs;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;

/**
 * The blur kernel. Each coordinate cell holds x << 16 | y; its output cell gets the average of the
 * pixels of pixelAlloc within radius of (x, y) (a square window, cut to the image), each weighted
 * exp(-(dx^2 + dy^2) / (2 sigma^2)) with sigma = radius / 2, on all four channels. A radius of 0
 * or less leaves the pixel as it is.
 */
public class ScriptC_Convolve extends Script {
	private int width;
	private int height;
	private int radius;
	private Allocation pixelAlloc;

	public ScriptC_Convolve(RenderScript rs) {
		super(rs);
	}

	public void set_width(int v) {
		width = v;
	}

	public void set_height(int v) {
		height = v;
	}

	public void set_radius(int v) {
		radius = v;
	}

	public void set_pixelAlloc(Allocation v) {
		pixelAlloc = v;
	}

	public void forEach_root(Allocation coords, Allocation out) {
		validate();
		int[] src = new int[width * height];
		pixelAlloc.copyTo(src);
		int[] xy = new int[coords.getType().getX() * coords.getType().getY()];
		coords.copyTo(xy);
		int r = Math.max(radius, 0);
		for (int i = 0; i < xy.length; i++) {
			int x = xy[i] >>> 16;
			int y = xy[i] & 0xffff;
			double[] acc = new double[4];
			double total = 0;
			for (int sy = Math.max(0, y - r); sy <= Math.min(height - 1, y + r); sy++) {
				for (int sx = Math.max(0, x - r); sx <= Math.min(width - 1, x + r); sx++) {
					double weight = r == 0 ? 1 : Math.exp(-((sx - x) * (sx - x) + (sy - y) * (sy - y)) * 2.0 / (r * r));
					int p = src[sy * width + sx];
					for (int c = 0; c < 4; c++) {
						acc[c] += weight * ((p >>> (24 - 8 * c)) & 0xff);
					}
					total += weight;
				}
			}
			int pixel = 0;
			for (int c = 0; c < 4; c++) {
				pixel |= (int) Math.round(acc[c] / total) << (24 - 8 * c);
			}
			xy[i] = pixel;
		}
		out.copyFrom(xy);
	}
}
