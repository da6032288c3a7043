package android.support.v8.renderscript;

/**
 * Stands in for RenderScript's Element, the kind of one cell of an allocation: a 32-bit number
 * (U32) or a pixel of four 8-bit channels (U8_4, held as an ARGB colour int).
 */
public class Element {
	private static final Element U32 = new Element();
	private static final Element U8_4 = new Element();

	private Element() {
	}

	public static Element U32(RenderScript rs) {
		rs.validate();
		return U32;
	}

	public static Element U8_4(RenderScript rs) {
		rs.validate();
		return U8_4;
	}

	boolean isPixel() {
		return this == U8_4;
	}
}
