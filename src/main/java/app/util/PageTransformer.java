/*
 * Animates ViewPager pages while they scroll, using one of five styles fixed at construction.
 * transformPage receives each page with its position (0 when centred, -1 one page to the left, 1
 * one page to the right) and sets rotation, alpha, translation and scale to match.
 */
package app.util;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class PageTransformer implements ViewPager.PageTransformer {
    public final TransformStyle style;

    public enum TransformStyle {
        FLOW, DEPTH, ZOOM, SLIDE_OVER, FADE
    }

    public PageTransformer(TransformStyle style) {
        this.style = style;
    }

    @Override
    public void transformPage(View page, float position) {
        float alpha;
        switch (this.style) {
            case FLOW:
                // FLOW only rotates around the vertical axis: position 1 gives -30 degrees and -1
                // gives 30.
                page.setRotationY(-30f * position);
                return;
            case DEPTH:
                float scale = 1.0f;
                float translationX = 0.0f;
                // DEPTH changes only pages entering from the right. Example at 0.5 with width
                // 1000: scale 0.875, translationX -500, alpha 0.5. Other positions reset to full
                // size and opacity.
                if (position > 0.0f && position < 1.0f) {
                    scale = 0.75f + (0.25f * (1.0f - Math.abs(position)));
                    translationX = page.getWidth() * (-position);
                    alpha = 1.0f - position;
                } else {
                    translationX = 0.0f;
                    alpha = 1.0f;
                }
                page.setAlpha(alpha);
                page.setTranslationX(translationX);
                page.setScaleX(scale);
                page.setScaleY(scale);
                return;
            case ZOOM:
                scale = 1.0f;
                translationX = 0.0f;
                alpha = 1.0f;
                if (position >= -1.0f && position <= 1.0f) {
                    // ZOOM shrinks to no less than 0.85 and fades to no less than 0.5. Example at
                    // 0.1 with width 1000 and height 2000: scale 0.9, vMargin 100, hMargin 50,
                    // translationX 0, alpha about 0.67.
                    scale = Math.max(0.85f, 1.0f - Math.abs(position));
                    float vMargin = (page.getHeight() * (1.0f - scale)) / 2.0f;
                    float hMargin = (page.getWidth() * (1.0f - scale)) / 2.0f;
                    if (position < 0.0f) {
                        translationX = hMargin - (vMargin / 2.0f);
                    } else {
                        translationX = (-hMargin) + (vMargin / 2.0f);
                    }
                    alpha = 0.5f + (((scale - 0.85f) / 0.14999998f) * 0.5f);
                }
                page.setAlpha(alpha);
                page.setTranslationX(translationX);
                page.setScaleX(scale);
                page.setScaleY(scale);
                return;
            case SLIDE_OVER:
                scale = 1.0f;
                float translationX_slide = 0.0f;
                float alpha_slide = 1.0f;
                // SLIDE_OVER changes only the page leaving to the left. Example at -0.5 with width
                // 1000: scale about 0.925, alpha 0.5, translationX 500, which offsets half of the
                // scroll.
                if (position < 0.0f && position > -1.0f) {
                    scale = 0.85f + (0.14999998f * Math.abs(Math.abs(position) - 1.0f));
                    alpha_slide = Math.max(0.35f, 1.0f - Math.abs(position));
                    float vMargin_slide = -page.getWidth() * position;
                    if (vMargin_slide > -page.getWidth()) {
                        translationX_slide = vMargin_slide;
                    }
                }
                page.setAlpha(alpha_slide);
                page.setTranslationX(translationX_slide);
                page.setScaleX(scale);
                page.setScaleY(scale);
                return;

            case FADE:
                // FADE hides pages one page away or further and makes them unclickable. Between
                // those bounds only alpha changes, so clickability stays as the last outer or
                // centred call set it.
                if (position <= -1.0f || position >= 1.0f) {
                    page.setAlpha(0.0f);
                    page.setClickable(false);
                } else if (position == 0.0f) {
                    page.setAlpha(1.0f);
                    page.setClickable(true);
                } else {
                    page.setAlpha(1.0f - Math.abs(position));
                }
            default:
        }
    }
}
