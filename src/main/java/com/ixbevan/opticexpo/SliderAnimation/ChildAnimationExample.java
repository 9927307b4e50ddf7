/*
 * Drives a slide's description overlay through a slide change. The leaving slide's
 * description_layout fades to clear over 400 ms. The incoming one is made clear at once before it
 * shows, and fades back in over 400 ms once it has appeared.
 */
package com.ixbevan.opticexpo.SliderAnimation;

import android.view.View;

import com.daimajia.slider.library.Animations.BaseAnimationInterface;
import com.daimajia.slider.library.R;

/**
 * Fades each slide's description out when the slide leaves and back in when the next one appears.
 */
public class ChildAnimationExample implements BaseAnimationInterface {

    @Override
    public void onPrepareCurrentItemLeaveScreen(View current) {
        View descriptionLayout = current.findViewById(R.id.description_layout);
        // Slides whose layout has no description_layout are left alone; each hook checks for null.
        if (descriptionLayout != null) {
            descriptionLayout.animate().alpha(0f).setDuration(400);
        }
    }

    @Override
    public void onPrepareNextItemShowInScreen(View next) {
        View descriptionLayout = next.findViewById(R.id.description_layout);
        if (descriptionLayout != null) {
            descriptionLayout.setAlpha(0f);
        }
    }

    @Override
    public void onCurrentItemDisappear(View view) {
    }

    @Override
    public void onNextItemAppear(View view) {
        View descriptionLayout = view.findViewById(R.id.description_layout);
        if (descriptionLayout != null) {
            descriptionLayout.animate().alpha(1f).setDuration(400);
        }
    }
}
