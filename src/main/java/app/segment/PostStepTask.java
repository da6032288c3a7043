package app.segment;

final class PostStepTask implements Runnable {
    private SwapAnimationListener listener;

    PostStepTask(SwapAnimationListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * Only fill mode 2 applies view set 1 when the chain starts. Other modes leave the views
     * unchanged.
     */
    public final void run() {
        if(this.listener.transition.fillMode == 2) {
            this.listener.transition.setViewSet(this.listener.transition.animationMap, 1);
        }

    }
}
