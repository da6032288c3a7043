package android.support.v8.renderscript;

/**
 * Stands in for RenderScript's ScriptIntrinsicBlur: a Gaussian blur of a pixel allocation, with
 * the intrinsic's weights (sigma = 0.4 r + 0.6 over ceil(r) cells each way, normalised), run down
 * the columns and then along the rows, edges clamped, on all four channels.
 */
public final class ScriptIntrinsicBlur extends Script {
	private Allocation input;
	private float radius = 5f;

	private ScriptIntrinsicBlur(RenderScript rs) {
		super(rs);
	}

	public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
		return new ScriptIntrinsicBlur(rs);
	}

	public void setInput(Allocation in) {
		input = in;
	}

	public void setRadius(float r) {
		if (r <= 0 || r > 25) {
			throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
		}
		radius = r;
	}

	public void forEach(Allocation out) {
		validate();
		int w = input.getType().getX();
		int h = input.getType().getY();
		int ir = (int) Math.ceil(radius);
		double sigma = 0.4 * radius + 0.6;
		double[] weights = new double[2 * ir + 1];
		double sum = 0;
		for (int i = -ir; i <= ir; i++) {
			weights[i + ir] = Math.exp(-(i * i) / (2 * sigma * sigma));
			sum += weights[i + ir];
		}
		int[] px = new int[w * h];
		input.copyTo(px);
		double[] column = new double[4 * w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				for (int k = -ir; k <= ir; k++) {
					int p = px[Math.min(Math.max(y + k, 0), h - 1) * w + x];
					for (int c = 0; c < 4; c++) {
						column[(y * w + x) * 4 + c] += weights[k + ir] / sum * ((p >>> (24 - 8 * c)) & 0xff);
					}
				}
			}
		}
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int pixel = 0;
				for (int c = 0; c < 4; c++) {
					double v = 0;
					for (int k = -ir; k <= ir; k++) {
						v += weights[k + ir] / sum * column[(y * w + Math.min(Math.max(x + k, 0), w - 1)) * 4 + c];
					}
					pixel |= Math.min(255, (int) Math.round(v)) << (24 - 8 * c);
				}
				px[y * w + x] = pixel;
			}
		}
		out.copyFrom(px);
	}
}
