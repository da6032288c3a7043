package app.segment;

/**
 * One keyframe of an animation track: the value that a property (propertyName, an engine's
 * property id) takes at a percent of the animation. value is the number (NaN: the keyframe leaves
 * the property unset); objectValue is the value as the script gave it (a number, a dimension
 * string, a colour, a gradient or anchor point table, a TransformState); unit is a UNIT_* code (0:
 * the flex container's default unit); interpolator is the timing function of the stretch that
 * starts here; baseValue is the keyframe's percent.
 */
public class AnimationKeyframe {
    /** The unit codes are ConstraintLayout.FlexMath's. */
    public static final int UNIT_DP = 0x10000000;
    public static final int UNIT_PERCENT = 0x20000000;
    public static final int UNIT_PX = 0x30000000;
    /** The parent's width (or height) for a width (or height). */
    public static final int UNIT_PARENT = 0x40000000;

    public int propertyName;
    public float value = Float.NaN;
    public Object objectValue;
    public int unit;
    public Object interpolator;
    public float baseValue;

    /** A number (Double, Float, Integer) is the value; anything else is kept as objectValue only. */
    public AnimationKeyframe(int propertyName, Object value, int unit) {
        this.propertyName = propertyName;
        this.objectValue = value;
        this.unit = unit;
        if (value instanceof Number) {
            this.value = ((Number) value).floatValue();
        }
    }

    /** A colour, gradient or anchor point, kept as objectValue; with numeric, a number is the value too. */
    public AnimationKeyframe(int propertyName, Object value, int unit, boolean numeric) {
        this(propertyName, numeric ? value : null, unit);
        this.objectValue = value;
    }
}
