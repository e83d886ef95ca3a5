/*
 * Plays two looping animation sequences that chain themselves together through listeners, on a
 * layout inflated into this RelativeLayout: a large one on iv01–iv06 and a smaller copy on
 * view_s1–view_s6 with the same durations but shorter travel. In each cycle, iv01 fades in.
 * Partway through, iv02/iv03 fade in, and partway through that, iv04 fades in, followed by iv05.
 * After a pause iv01 scales up, then slides away while iv06 slides in and fades out. Everything is
 * then reset and the cycle restarts a second later. The hasStart flags are shared between the
 * update listeners, which set them, and the reset step, which clears them. The loops start from
 * the constructors, and no method here stops them.
 */
package cn.com.melvonex.ebook.module.screenrecorder.screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.melvonex.ebook.R;

public class PadShareScreenView extends RelativeLayout {

    private Context mContext;
    private View view;

    private ImageView iv01, iv02, iv03, iv04, iv05, iv06, view_s1, view_s2, view_s3, view_s4, view_s5, view_s6;
    /**
     * Animators for the large sequence; each one starts the next from its listeners in
     * initBigAnim.
     */
    private ObjectAnimator iv01_fadeInOut, iv01_scaleX, iv01_scaleY, iv01_translate;
    private ValueAnimator iv0203_alpha;
    private ObjectAnimator iv04_alpha, iv05_alpah;
    private ObjectAnimator iv06_anim_fade;
    private ObjectAnimator iv06_translate;

    /**
     * Animators for the small sequence, wired in initSmallAnim the same way as the large ones.
     */
    private ObjectAnimator s_iv01_fadeInOut, s_iv01_scaleX, s_iv01_scaleY, s_iv01_translate;
    private ValueAnimator s_iv0203_alpha;
    private ObjectAnimator s_iv04_alpha, s_iv05_alpah;
    private ObjectAnimator s_iv06_fade;
    private ObjectAnimator s_iv06_translate;

    /**
     * Durations in milliseconds, shared by both sequences so the two cycles take equal time.
     */
    private final int VIEW01_FADE_TIME = 600;
    private final int VIEW01_SCALE_TIME = 800;
    private final int VIEW01_TRANSLATE_TIME = 1300;

    private final int VIEW0203_FADE_TIME = 300;

    private final int VIEW04_FADE_TIME = 200;
    private final int VIEW05_FADE_TIME = 200;

    private final int VIEW06_TRANSLATE_TIME = 1300;
    private final int VIEW06_FADE_TIME = 500;

    /**
     * One-shot guards for the midpoint triggers. Update listeners fire every frame, so without
     * these the follow-on animators would be restarted on every frame past the threshold.
     */
    private boolean hasStartView0203 = false;
    private boolean hasStartView04 = false;
    private boolean s_hasStartView0203 = false;
    private boolean s_hasStartView04 = false;

    /**
     * All three constructors run initViews before init, because init builds animators against the
     * ImageView fields that initViews fills.
     */
    public PadShareScreenView(Context context) {
        super(context);
        mContext = context;
        initViews();
        init();
    }

    public PadShareScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
        init();
    }

    public PadShareScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews();
        init();
    }

    private void initViews() {
        // Passing this as the root attaches the inflated children to this layout, and the return
        // value is that root, so view refers to this view.
        view = View.inflate(mContext, R.layout.padsharescreen_anim_view, this);

        iv01 = (ImageView) view.findViewById(R.id.iv01);
        iv02 = (ImageView) view.findViewById(R.id.iv02);
        iv03 = (ImageView) view.findViewById(R.id.iv03);
        iv04 = (ImageView) view.findViewById(R.id.iv04);
        iv05 = (ImageView) view.findViewById(R.id.iv05);
        iv06 = (ImageView) view.findViewById(R.id.iv06);
        view_s1 = (ImageView) view.findViewById(R.id.view_s1);
        view_s2 = (ImageView) view.findViewById(R.id.view_s2);
        view_s3 = (ImageView) view.findViewById(R.id.view_s3);
        view_s4 = (ImageView) view.findViewById(R.id.view_s4);
        view_s5 = (ImageView) view.findViewById(R.id.view_s5);
        view_s6 = (ImageView) view.findViewById(R.id.view_s6);
    }

    private void init() {

        // Both sequences are built before either starts. The small one starts at once and the
        // large one 300 ms later, so the two loops run offset by that amount.
        initBigAnim();
        initSmallAnim();

        s_iv01_fadeInOut.start();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                iv01_fadeInOut.start();
            }
        }, 300);
    }

    private void initBigAnim() {
        // Fades iv01 from fully transparent to opaque over 600 ms; its listeners start the rest of
        // the sequence.
        iv01_fadeInOut = ObjectAnimator.ofFloat(iv01, "alpha", 0f, 1f);
        iv01_fadeInOut.setDuration(VIEW01_FADE_TIME);
        // The X and Y scale targets differ (4.5 against 3.5), so iv01 stretches more horizontally
        // than vertically over 800 ms.
        iv01_scaleX = ObjectAnimator.ofFloat(iv01, "scaleX", 1f, 4.5f);
        iv01_scaleX.setDuration(VIEW01_SCALE_TIME);
        iv01_scaleY = ObjectAnimator.ofFloat(iv01, "scaleY", 1f, 3.5f);
        iv01_scaleY.setDuration(VIEW01_SCALE_TIME);
        iv01_translate = ObjectAnimator.ofFloat(iv01, "translationX", 0f, 2000f);
        iv01_translate.setDuration(VIEW01_TRANSLATE_TIME);

        // Not bound to a property; the update listener below copies each value into the alpha of
        // both iv02 and iv03.
        iv0203_alpha = ValueAnimator.ofFloat(0f, 1f);
        iv0203_alpha.setTarget(iv02);
        iv0203_alpha.setDuration(VIEW0203_FADE_TIME);

        iv04_alpha = ObjectAnimator.ofFloat(iv04, "alpha", 0f, 1f);
        iv04_alpha.setDuration(VIEW04_FADE_TIME);
        iv05_alpah = ObjectAnimator.ofFloat(iv05, "alpha", 0f, 1f);
        iv05_alpah.setDuration(VIEW05_FADE_TIME);

        // Runs only after iv06 has slid into place, taking it from opaque to transparent in 500
        // ms.
        iv06_anim_fade = ObjectAnimator.ofFloat(iv06, "alpha", 1f, 0f);
        iv06_anim_fade.setDuration(VIEW06_FADE_TIME);
        // Same 1300 ms duration as iv01_translate and started at the same moment, so iv06 arrives
        // from the left while iv01 leaves to the right.
        iv06_translate = ObjectAnimator.ofFloat(iv06, "translationX", -1500, 0f);
        iv06_translate.setDuration(VIEW06_TRANSLATE_TIME);

        iv01_fadeInOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // iv01 is hidden at the end of every previous cycle, so it has to be made visible
                // again before fading in.
                iv01.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        iv01_fadeInOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!hasStartView0203) {
                    // Example: once the animated alpha reaches 0.51, iv02 and iv03 are shown and
                    // their fade starts. hasStartView0203 stays true until the reset in
                    // iv06_anim_fade, so later frames skip this branch.
                    if ((float) animation.getAnimatedValue() > 0.5f) {
                        iv02.setVisibility(VISIBLE);
                        iv03.setVisibility(VISIBLE);
                        iv0203_alpha.start();
                        hasStartView0203 = true;
                    }
                }
            }
        });

        // Only scaleX has a listener. scaleY has the same 800 ms duration, so both scales finish
        // together. iv02–iv05 are hidden before iv01 starts sliding.
        iv01_scaleX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                iv02.setVisibility(INVISIBLE);
                iv03.setVisibility(INVISIBLE);
                iv04.setVisibility(INVISIBLE);
                iv05.setVisibility(INVISIBLE);
                iv01_translate.start();
            }
        });
        iv01_translate.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The iv06 slide is started from the start of iv01's slide rather than after it
                // ends, so the two motions overlap fully.
                iv06.setVisibility(VISIBLE);
                iv06_translate.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // iv01 is hidden only after it has travelled its full 2000 px.
                iv01.setVisibility(INVISIBLE);
            }
        });

        iv0203_alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                iv02.setAlpha((float) animation.getAnimatedValue());
                iv03.setAlpha((float) animation.getAnimatedValue());
                // iv04 starts at the midpoint of the iv02/iv03 fade. iv05, by contrast, waits for
                // iv04 to finish completely.
                if (!hasStartView04) {
                    if ((float) animation.getAnimatedValue() > 0.5f) {
                        iv04.setVisibility(VISIBLE);
                        iv04_alpha.start();
                        hasStartView04 = true;
                    }
                }
            }
        });

        iv04_alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                iv05.setVisibility(VISIBLE);
                iv05_alpah.start();
            }
        });

        iv05_alpah.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A 200 ms pause after iv05 is fully visible, then the scale-up begins. From this
                // point the cycle takes 800 + 1300 + 500 ms of animation plus the 1000 ms wait
                // before iv01 fades in again.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        iv01_scaleX.start();
                        iv01_scaleY.start();
                    }
                }, 200);
            }
        });

        iv06_anim_fade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores iv06's alpha and iv01's scale and translation to their base values so
                // the next cycle begins from the same state. iv02–iv05 and iv01 need no alpha
                // reset, because their animators always start from 0.
                iv06.setVisibility(INVISIBLE);
                iv06.setAlpha(1f);
                iv01.setScaleX(1f);
                iv01.setScaleY(1f);
                iv01.setTranslationX(0f);
                iv01.setTranslationY(0f);
                // Clearing the guards lets the midpoint triggers fire again in the next cycle.
                hasStartView0203 = false;
                hasStartView04 = false;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Starting the fade again after one second closes the loop, which repeats
                        // for as long as the view exists.
                        iv01_fadeInOut.start();
                    }
                }, 1000);
            }
        });
        iv06_translate.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                iv06_anim_fade.start();
            }
        });
    }

    /**
     * Mirrors initBigAnim on the view_s views with the s_ flags. Only the travel distances differ:
     * 500 px out instead of 2000, and the slide-in comes from -200 instead of -1500.
     */
    private void initSmallAnim() {
        s_iv01_fadeInOut = ObjectAnimator.ofFloat(view_s1, "alpha", 0f, 1f);
        s_iv01_fadeInOut.setDuration(VIEW01_FADE_TIME);
        s_iv01_scaleX = ObjectAnimator.ofFloat(view_s1, "scaleX", 1f, 4.5f);
        s_iv01_scaleX.setDuration(VIEW01_SCALE_TIME);
        s_iv01_scaleY = ObjectAnimator.ofFloat(view_s1, "scaleY", 1f, 3.5f);
        s_iv01_scaleY.setDuration(VIEW01_SCALE_TIME);
        s_iv01_translate = ObjectAnimator.ofFloat(view_s1, "translationX", 0f, 500f);
        s_iv01_translate.setDuration(VIEW01_TRANSLATE_TIME);

        s_iv0203_alpha = ValueAnimator.ofFloat(0f, 1f);
        s_iv0203_alpha.setTarget(view_s2);
        s_iv0203_alpha.setDuration(VIEW0203_FADE_TIME);

        s_iv04_alpha = ObjectAnimator.ofFloat(view_s4, "alpha", 0f, 1f);
        s_iv04_alpha.setDuration(VIEW04_FADE_TIME);
        s_iv05_alpah = ObjectAnimator.ofFloat(view_s5, "alpha", 0f, 1f);
        s_iv05_alpah.setDuration(VIEW05_FADE_TIME);

        s_iv06_fade = ObjectAnimator.ofFloat(view_s6, "alpha", 1f, 0f);
        s_iv06_fade.setDuration(VIEW06_FADE_TIME);
        s_iv06_translate = ObjectAnimator.ofFloat(view_s6, "translationX", -200, 0f);
        s_iv06_translate.setDuration(VIEW06_TRANSLATE_TIME);

        s_iv01_fadeInOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view_s1.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        s_iv01_fadeInOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Same once-per-cycle guard as in the large sequence, kept in a separate flag so
                // the two loops do not block each other.
                if (!s_hasStartView0203) {
                    if ((float) animation.getAnimatedValue() > 0.5f) {
                        view_s2.setVisibility(VISIBLE);
                        view_s3.setVisibility(VISIBLE);
                        s_iv0203_alpha.start();
                        s_hasStartView0203 = true;
                    }
                }
            }
        });

        // Same hand-off as the large sequence: hide view_s2–view_s5, then start view_s1's slide.
        s_iv01_scaleX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view_s2.setVisibility(INVISIBLE);
                view_s3.setVisibility(INVISIBLE);
                view_s4.setVisibility(INVISIBLE);
                view_s5.setVisibility(INVISIBLE);
                s_iv01_translate.start();
            }
        });
        s_iv01_translate.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view_s6.setVisibility(VISIBLE);
                s_iv06_translate.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view_s1.setVisibility(INVISIBLE);
            }
        });

        s_iv0203_alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view_s2.setAlpha((float) animation.getAnimatedValue());
                view_s3.setAlpha((float) animation.getAnimatedValue());
                if (!s_hasStartView04) {
                    if ((float) animation.getAnimatedValue() > 0.5f) {
                        view_s4.setVisibility(VISIBLE);
                        s_iv04_alpha.start();
                        s_hasStartView04 = true;
                    }
                }
            }
        });

        s_iv04_alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view_s5.setVisibility(VISIBLE);
                s_iv05_alpah.start();
            }
        });

        s_iv05_alpah.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        s_iv01_scaleX.start();
                        s_iv01_scaleY.start();
                    }
                }, 200);
            }
        });

        s_iv06_fade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Same reset as the large sequence. Without it, view_s1 would start the next cycle
                // still scaled and offset.
                view_s6.setVisibility(INVISIBLE);
                view_s6.setAlpha(1f);
                view_s1.setScaleX(1f);
                view_s1.setScaleY(1f);
                view_s1.setTranslationX(0f);
                view_s1.setTranslationY(0f);
                s_hasStartView0203 = false;
                s_hasStartView04 = false;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        s_iv01_fadeInOut.start();
                    }
                }, 1000);
            }
        });
        s_iv06_translate.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                s_iv06_fade.start();
            }
        });
    }
}
