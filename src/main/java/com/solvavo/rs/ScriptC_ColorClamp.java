package com.solvavo.rs;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Float4;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;

/**
 * The colour clamp kernel: each channel, as a fraction of 255, is held between its minimum and
 * maximum (x y z w = r g b a), c' = clamp(c / 255, min, max) * 255.
 */
public class ScriptC_ColorClamp extends Script {
	private Float4 minVector;
	private Float4 maxVector;

	public ScriptC_ColorClamp(RenderScript rs) {
		super(rs);
	}

	public void set_minVector(Float4 v) {
		minVector = v;
	}

	public void set_maxVector(Float4 v) {
		maxVector = v;
	}

	public void forEach_root(Allocation in, Allocation out) {
		validate();
		float[] min = {minVector.w, minVector.x, minVector.y, minVector.z};
		float[] max = {maxVector.w, maxVector.x, maxVector.y, maxVector.z};
		int[] px = new int[in.getType().getX() * in.getType().getY()];
		in.copyTo(px);
		for (int i = 0; i < px.length; i++) {
			int pixel = 0;
			// c runs over a r g b, the order of the channels in a colour int
			for (int c = 0; c < 4; c++) {
				float v = Math.min(Math.max(((px[i] >>> (24 - 8 * c)) & 0xff) / 255f, min[c]), max[c]);
				pixel |= Math.min(255, Math.max(0, Math.round(v * 255))) << (24 - 8 * c);
			}
			px[i] = pixel;
		}
		out.copyFrom(px);
	}
}
