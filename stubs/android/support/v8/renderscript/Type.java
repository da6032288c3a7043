package android.support.v8.renderscript;

/** Stands in for RenderScript's Type: the element and the x/y size of an allocation. */
public class Type {
	final Element element;
	private final int x;
	private final int y;

	Type(Element element, int x, int y) {
		this.element = element;
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public static class Builder {
		private final Element element;
		private int x = 1;
		private int y = 1;

		public Builder(RenderScript rs, Element e) {
			rs.validate();
			this.element = e;
		}

		/**
		 * setX and setY accept any value, whereas RenderScript's builder throws for a value below
		 * 1.
		 */
		public Builder setX(int value) {
			x = value;
			return this;
		}

		public Builder setY(int value) {
			y = value;
			return this;
		}

		public Type create() {
			return new Type(element, x, y);
		}
	}
}
