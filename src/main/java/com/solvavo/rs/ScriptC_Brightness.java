package com.solvavo.rs;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;

/**
 * The brightness kernel: each colour channel moves by fraction of the full range,
 * c' = clamp(c + fraction * 255, 0, 255); alpha is kept.
 */
public class ScriptC_Brightness extends Script {
	private float fraction;

	public ScriptC_Brightness(RenderScript rs) {
		super(rs);
	}

	public void set_fraction(float v) {
		fraction = v;
	}

	public void forEach_root(Allocation in, Allocation out) {
		validate();
		int[] px = new int[in.getType().getX() * in.getType().getY()];
		in.copyTo(px);
		for (int i = 0; i < px.length; i++) {
			int p = px[i];
			px[i] = (p & 0xff000000) | channel(p >> 16) << 16 | channel(p >> 8) << 8 | channel(p);
		}
		out.copyFrom(px);
	}

	private int channel(int c) {
		return Math.min(255, Math.max(0, Math.round((c & 0xff) + fraction * 255)));
	}
}
