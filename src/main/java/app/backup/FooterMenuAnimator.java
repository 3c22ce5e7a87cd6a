/*
 * Toggles a footer button bar with a slide animation from a single menu button, and the bar's
 * visibility is the only state it keeps. The out animation reveals the bar: it makes the bar
 * visible as it starts and swaps the button to the hide icon as it ends. The in animation plays on
 * the visible bar and hides it and restores the menu icon only when it ends. setup must run after
 * the activity's layout is set, since every step looks views up by id.
 */
package app.backup;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import gmin.app.flashsms.free.R;

public class FooterMenuAnimator {
    private Animation outAnim;
    private Animation inAnim;

    /**
     * Each call loads fresh animations and replaces the menu button's click listener, so one call
     * per activity is enough.
     */
    public void setup(final Activity activity) {
        outAnim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.anim_ft_btns_out);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation a) {
                // The bar turns visible as the reveal begins, otherwise the animation would play
                // on an invisible view.
                activity.findViewById(R.id.footer_btns_layout).setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation a) {
            }

            public void onAnimationEnd(Animation a) {
                ((ImageButton) activity.findViewById(R.id.ft_menu)).setImageResource(ThemeUtil.resolveDrawable(activity, R.attr.fotterMenuRoundHide_ico));
            }
        });
        inAnim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.anim_ft_btns_in);
        inAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation a) {
            }

            public void onAnimationRepeat(Animation a) {
            }

            public void onAnimationEnd(Animation a) {
                // Hiding waits for the end, so the bar stays on screen while it slides away.
                activity.findViewById(R.id.footer_btns_layout).setVisibility(View.INVISIBLE);
                ((ImageButton) activity.findViewById(R.id.ft_menu)).setImageResource(ThemeUtil.resolveDrawable(activity, R.attr.fotterMenuRoundMenu_ico));
            }
        });
        ((ImageButton)activity.findViewById(R.id.ft_menu)).setImageResource(ThemeUtil.resolveDrawable(activity, R.attr.fotterMenuRoundMenu_ico));
        // Starts collapsed with the menu icon, which matches the INVISIBLE test in the click
        // handler.
        activity.findViewById(R.id.footer_btns_layout).setVisibility(View.INVISIBLE);

        activity.findViewById(R.id.ft_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility picks the direction: INVISIBLE opens with the out animation, anything
                // else closes. While a close is still running the bar is still VISIBLE, so a tap
                // restarts the close.
                if (activity.findViewById(R.id.footer_btns_layout).getVisibility() == View.INVISIBLE) {
                    activity.findViewById(R.id.footer_btns_layout).startAnimation(outAnim);
                } else {
                    activity.findViewById(R.id.footer_btns_layout).startAnimation(inAnim);
                }
            }
        });
    }
}
