/*
 * Runnable that applies the owner's initial state, doing nothing once the owner's animator is
 * null.
 */
package app.segment;

final class AnimatorKicker implements Runnable
{
   private WidgetAnimation2 owner;

   AnimatorKicker(WidgetAnimation2 owner)
   {
      this.owner = owner;
   }

   @Override
   public final void run()
   {
      if (owner.animator == null)
      {
         return;
      }
      owner.applyInitialState();
   }

}
