package android.support.v8.renderscript;

/** Stands in for RenderScript's Float4: four floats, x y z w. */
public class Float4 {
	public float x;
	public float y;
	public float z;
	public float w;

	public Float4(float x, float y, float z, float w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}
}
