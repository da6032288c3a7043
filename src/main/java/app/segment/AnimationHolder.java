package app.segment;

/** One animation that CSSViewAnimations built, before it joins the set of its group. */
final class AnimationHolder {
    InterpolatedAnimation animation;
}
