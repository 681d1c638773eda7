package unnamed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * A feature of TMImageView that shows the image round: the view is clipped to the largest circle
 * that fits in it.
 */
public class CircleFeature extends ViewOutlineProvider {
    @Override
    public void getOutline(View view, Outline outline) {
        int size = Math.min(view.getWidth(), view.getHeight());
        outline.setOval((view.getWidth() - size) / 2, (view.getHeight() - size) / 2, (view.getWidth() + size) / 2,
                (view.getHeight() + size) / 2);
    }
}
