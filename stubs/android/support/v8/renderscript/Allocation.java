package android.support.v8.renderscript;

import android.graphics.Bitmap;

/**
 * Stands in for RenderScript's Allocation: the cells of a Type, row by row (x fastest), in Java
 * memory. Pixel cells hold ARGB colour ints as Bitmap.getPixels gives them. The usage flags and
 * mipmap control only concern device memory and are taken as given.
 */
public class Allocation {
	public static final int USAGE_SCRIPT = 0x0001;
	public static final int USAGE_SHARED = 0x0080;

	public enum MipmapControl {
		MIPMAP_NONE
	}

	private final Type type;
	private final int[] cells;

	private Allocation(RenderScript rs, Type type) {
		rs.validate();
		this.type = type;
		this.cells = new int[type.getX() * type.getY()];
	}

	public static Allocation createTyped(RenderScript rs, Type type) {
		return new Allocation(rs, type);
	}

	public static Allocation createTyped(RenderScript rs, Type type, int usage) {
		return new Allocation(rs, type);
	}

	public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
		Allocation a = new Allocation(rs, new Type.Builder(rs, Element.U8_4(rs)).setX(b.getWidth()).setY(b.getHeight()).create());
		a.copyFrom(b);
		return a;
	}

	public static Allocation createFromBitmap(RenderScript rs, Bitmap b, MipmapControl mips, int usage) {
		return createFromBitmap(rs, b);
	}

	public Type getType() {
		return type;
	}

	public void copyFrom(Bitmap b) {
		checkPixels(b);
		b.getPixels(cells, 0, type.getX(), 0, 0, type.getX(), type.getY());
	}

	public void copyTo(Bitmap b) {
		checkPixels(b);
		b.setPixels(cells, 0, type.getX(), 0, 0, type.getX(), type.getY());
	}

	public void copyFrom(int[] data) {
		System.arraycopy(data, 0, cells, 0, cells.length);
	}

	public void copyTo(int[] data) {
		System.arraycopy(cells, 0, data, 0, cells.length);
	}

	/** Copies a w by h block of data, row by row, to the cells starting at (xoff, yoff). */
	public void copy2DRangeFrom(int xoff, int yoff, int w, int h, int[] data) {
		for (int row = 0; row < h; row++) {
			System.arraycopy(data, row * w, cells, (yoff + row) * type.getX() + xoff, w);
		}
	}

	private void checkPixels(Bitmap b) {
		if (!type.element.isPixel() || b.getWidth() != type.getX() || b.getHeight() != type.getY()) {
			throw new IllegalArgumentException("Bitmap does not match the allocation's type");
		}
	}
}
