/*
 * Forwards each onDragging notification to the host's handleDragging, passing the host's own
 * dragTarget field.
 */
package com.solvavo.api.ui;

final class SliderCallback implements BottomSheet.DraggingListener {
    private Host owner;

    SliderCallback(Host host) {
        this.owner = host;
    }

    @Override
    public final void onDragging() {
        this.owner.handleDragging(this.owner.dragTarget);
    }
}
