/*
 * Horizontal scroll pane that moves by whole pages instead of free flicking. Its drag listener
 * makes the content follow the finger while dragging. On release, a drag of at least a tenth of
 * the pane width becomes a one-page step, and the scroll snaps to that page's share of the range.
 * The current page and snapped offset live in the listener, while maxPage lives in the pane and
 * may change through setMaxPage.
 */
package com.tallerex.kasukabecity.scene.collection.layout;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.tallerex.kasukabecity.component.ScrollPaneH;
import com.tallerex.kasukabecity.framework.RootStage;

public class PagingScrollPaneH extends ScrollPaneH {

    private int maxPage;
    private PagingScrollPaneHDragListener scrollController;

    public PagingScrollPaneH(RootStage rootStage, Actor mask, int maxPage) {
        this(rootStage, mask, maxPage, null);
    }

    public PagingScrollPaneH(RootStage rootStage, Actor mask, int maxPage, Runnable touchUpListener) {
        super(rootStage, mask);
        this.maxPage = maxPage;
        // Flick scrolling is turned off so only the paging listener moves the content.
        setFlickScroll(false);
        scrollController = new PagingScrollPaneHDragListener(this, touchUpListener);
        addListener(scrollController);
    }

    public int getMaxPage() {
        return maxPage;
    }

    public void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
    }

    public void setPage(int page) {
        scrollController.updatePage(page);
    }

    public int getCurrentPage() {
        return scrollController.page;
    }


    private static class PagingScrollPaneHDragListener extends DragListener {
        private float downX;
        /**
         * Scroll offset at the last snap; each drag adds the finger's displacement to this value.
         */
        private float scrollX = 0;
        private int page = 0;
        private PagingScrollPaneH scroll;
        private final Runnable touchUpCallback;

        public PagingScrollPaneHDragListener(PagingScrollPaneH scroll, Runnable touchUpListener) {
            this.scroll = scroll;
            this.touchUpCallback = touchUpListener;
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            downX = x;
            // Covers maxPage having shrunk below the current page, for example through setMaxPage,
            // by jumping to the last page before the drag begins.
            if (scroll.getMaxPage() <= page) {
                // Current page lies past the last page; snap to the end
                page = scroll.getMaxPage() - 1;
                scroll.setScrollPercentX(1);
                scrollX = scroll.getScrollX();
            }
            return super.touchDown(event, x, y, pointer, button);
        }

        @Override
        public void drag(InputEvent event, float x, float y, int pointer) {
            // Moving the finger left makes x smaller and the distance positive, which scrolls
            // toward later pages.
            float scrollDistance = downX - x;
            scroll.setScrollX(scrollX + scrollDistance);
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            float distX = downX - x;
            // With a pane 600 wide the threshold is 60: a release 80 units left of the touch point
            // goes one page forward, and a release 40 units away snaps back to the same page.
            if (distX >= scroll.getWidth() / 10) {
                page++;
            } else if (distX <= -scroll.getWidth() / 10) {
                page--;
            }
            updatePage(page);

            // The callback runs after the page is updated, so it sees the new page.
            if (touchUpCallback != null) {
                touchUpCallback.run();
            }

            super.touchUp(event, x, y, pointer, button);
        }

        public void updatePage(int page) {
            int maxIndex = scroll.getMaxPage() - 1;
            // Out-of-range requests are clamped, so a step past either end just stays on the first
            // or last page.
            this.page = MathUtils.clamp(page, 0, maxIndex);
            // A single page is handled separately because page / maxIndex would be 0 / 0, which
            // gives NaN.
            if (scroll.getMaxPage() == 1) {
                scroll.setScrollPercentX(0);
            } else {
                // Pages divide the scroll range evenly: with 4 pages, page 2 maps to 2 / 3 ≈ 0.67
                // of the range.
                scroll.setScrollPercentX((float) page / maxIndex);
            }
            // Stores the snapped offset so the next drag starts from the page position rather than
            // from wherever the finger let go.
            scrollX = scroll.getScrollX();
        }
    }
}
