/*
 * Runs the splash screen's animations. The static logo helper starts one looping zoom animation
 * per logo, each with its own delay. Instance methods load their animation resources once per
 * animator and reuse them on later calls. For the third splash, two animations hand off to each
 * other so that two views alternate.
 */
package ru.brivarix.ott.ui;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import ru.brivarix.ott.R;

public final class SplashAnimator {
    /**
     * Package-private so the anonymous listeners below can reach the activity and the two splash3
     * animations.
     */
    SplashActivity activity;
    Animation splash3FirstAnimation;
    Animation splash3SecondAnimation;
    private Animation splash1Animation;
    private Animation splash4Animation;

    public SplashAnimator(SplashActivity activity) {
        this.activity = activity;
    }

    /**
     * Start offsets are milliseconds before each logo's first run: pervii at 900, boomerang at
     * 1000, rossia at 1500, animal planet at 2000.
     */
    public static void startLogoAnimations(Activity activity) {
        startLogoAnimation(activity, activity.findViewById(R.id.logo_boomerang), 1000);
        startLogoAnimation(activity, activity.findViewById(R.id.logo_animal_planet), 2000);
        startLogoAnimation(activity, activity.findViewById(R.id.logo_rossia), 1500);
        startLogoAnimation(activity, activity.findViewById(R.id.pervii), 900);
    }

    private static void startLogoAnimation(Activity activity, final View view, int startOffset) {
        Animation logoAppearAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoom_loop1);
        logoAppearAnimation.setStartOffset(startOffset);
        // When the animation ends, the same Animation object is restarted on the same view, so the
        // logo keeps looping until its animation is cleared.
        logoAppearAnimation.setAnimationListener(new Animation.AnimationListener() {
            public final void onAnimationStart(Animation animation) {
            }

            public final void onAnimationEnd(Animation animation) {
                view.startAnimation(animation);
            }

            public final void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(logoAppearAnimation);
    }

    public final void startSplash3Animation() {
        // The two animations start each other in turn, so the splash3 views keep alternating.
        if (this.splash3FirstAnimation == null) {
            // Trace: this first animation runs on splash3_2; when it ends, splash3_2 is hidden and
            // the second animation starts on splash3_1.
            this.splash3FirstAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.splash_3_step_1);
            this.splash3FirstAnimation.setAnimationListener(new Animation.AnimationListener() {
                public final void onAnimationStart(Animation animation) {
                }

                public final void onAnimationEnd(Animation animation) {
                    SplashAnimator.this.activity.findViewById(R.id.splash3_2).setVisibility(View.GONE);
                    SplashAnimator.this.activity.findViewById(R.id.splash3_1).startAnimation(SplashAnimator.this.splash3SecondAnimation);
                }

                public final void onAnimationRepeat(Animation animation) {
                }
            });
        }
        // Both animations are created before anything starts, so neither end handler can read a
        // null partner. Later calls reuse the same objects and only restart the first animation.
        if (this.splash3SecondAnimation == null) {
            this.splash3SecondAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.splash_3_step_1);
            this.splash3SecondAnimation.setAnimationListener(new Animation.AnimationListener() {
                public final void onAnimationStart(Animation animation) {
                }

                public final void onAnimationEnd(Animation animation) {
                    // splash3_2 is made visible again before the first animation restarts on it,
                    // which closes the loop.
                    SplashAnimator.this.activity.findViewById(R.id.splash3_2).setVisibility(View.VISIBLE);
                    SplashAnimator.this.activity.findViewById(R.id.splash3_2).startAnimation(SplashAnimator.this.splash3FirstAnimation);
                }

                public final void onAnimationRepeat(Animation animation) {
                }
            });
        }
        this.activity.findViewById(R.id.splash3_2).startAnimation(this.splash3FirstAnimation);
    }

    /**
     * Looks up the background inside the given view rather than the activity, and reuses the
     * cached animation on each call.
     */
    public final void startSplash1Animation(View view) {
        View background = view.findViewById(R.id.splash1_background);
        if (this.splash1Animation == null) {
            this.splash1Animation = AnimationUtils.loadAnimation(this.activity, R.anim.splash_1);
        }
        background.startAnimation(this.splash1Animation);
    }

    /**
     * Works like startSplash1Animation, but targets splash4_background and uses its own cached
     * Animation instance.
     */
    public final void startSplash4Animation(View view) {
        View background = view.findViewById(R.id.splash4_background);
        if (this.splash4Animation == null) {
            this.splash4Animation = AnimationUtils.loadAnimation(this.activity, R.anim.splash_1);
        }
        background.startAnimation(this.splash4Animation);
    }
}
