/*
 * A ring of three page slots shows the previous, current and next unlocked page around centerPage.
 * enter() fills the slots and resets the gesture state. The touch callbacks only record positions
 * and tap candidates, and update() turns them into drags, flings and ring rotations, or into the
 * select or close transition. draw() places the slots side by side, shifted by scrollOffset, then
 * draws the swipe hint, the buttons and, during a select, the bouncing message. The Cancel and
 * Clear buttons and the hint texture are static and shared by every carousel, and enter() has to
 * run before update() or draw().
 */
package com.cyveria.game;

import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shared base for paged carousels with three pages.
 * Holds 3 ChooserRenderer pages with swipe navigation, fling scrolling,
 * tap-to-select, and enter/exit transition animation.
 */
public abstract class PagedCarousel
{

    /**
     * Drag distance in layout pixels, in either direction, past which a drag turns into a fling.
     */
    private static final float SWIPE_THRESHOLD = 80F;
    /**
     * A tap must end within this many milliseconds of touch down.
     */
    private static final long TAP_TIMEOUT = 300L;
    /**
     * The largest horizontal movement, in pixels, that still counts as a tap.
     */
    private static final float TAP_MOVE_THRESHOLD = 15F;
    /**
     * Seconds the select transition runs; draw also divides by it to get the animation progress.
     */
    private static final float TRANSITION_DURATION = 0.6F;
    /**
     * Seconds a fling takes to cross one page width; enter derives flingSpeed from it.
     */
    private static final float FLING_DURATION = 0.25F;
    /**
     * Timer value set on the first timed frame, in place of that frame's delta.
     */
    private static final float FIRST_STEP = 0.0333F;
    /**
     * Static, so it is shared by every carousel; resetInitialized clears it so that the next enter
     * loads the settings and fetches the buttons again.
     */
    private static boolean initialized;
    private static SwipeHintBitmap instructBitmap;
    private static Texture instructSprite;
    private static SpriteQuad instructLayout;
    private static float layoutX;
    private static float layoutY;
    private static UiButton cancelButton;
    private static UiButton clearButton;
    /**
     * 1 is interactive, 2 means a transition was requested, 3 is the timed select transition, and
     * 4 means it has finished.
     */
    private int phase;
    /**
     * 2 for select, 3 for close; update returns it on the frame the transition ends.
     */
    private int nextPhase;
    private float phaseTimer;
    private boolean timerStarted;
    private boolean selectPending;
    private long nextActionTime;
    private boolean pagesCreated;
    /**
     * currentIndex is the slot drawn at the center; the slots before and after it, modulo 3, hold
     * the previous and next pages.
     */
    private CarouselPage pages[];
    private int currentIndex;
    private boolean fullPageCentered;
    /**
     * A page index, not a slot index.
     */
    private int centerPage;
    private boolean tapPending;
    private long touchDownTime;
    /**
     * touchDown marks a gesture that updateScroll still has to handle and stays true after the
     * finger lifts, while fingerDown follows the finger only.
     */
    private boolean touchDown;
    private boolean fingerDown;
    private float touchX;
    private float downX;
    /**
     * Horizontal shift of all slots; a positive value means a drag to the right.
     */
    private float scrollOffset;
    private float pageTop;
    private int pageHeight;
    private float pageWidth;
    /**
     * 1 is idle or dragging, 2 is flinging, and 3 means a full page was reached and the ring
     * rotates on the next update.
     */
    private int scrollState;
    private float flingDirection;
    private float flingSpeed;
    /**
     * 0 after enter, 1 after the first update, and -1 once the side textures are managed.
     */
    private int sideTextureDelay;

    protected abstract int getStartPage();

    protected abstract int getPageCount();

    protected abstract void setPageIndex(int index);

    protected abstract ChooserRenderer createPageView();

    /**
     * Subclasses return true to make findNextPage skip that page.
     */
    protected boolean isPageLocked(int index)
    {
        return false;
    }

    public PagedCarousel()
    {
    }

    public static void resetInitialized()
    {
        initialized = false;
    }

    public void enter()
    {
        pageWidth = ScreenScale.getLayoutWidth();
        // Sizes and sprites are computed only on this instance's first enter.
        boolean needInitPages = !pagesCreated;
        if(!pagesCreated)
        {
            pages = new CarouselPage[3];
            for(int i = 0; i < 3; i++)
            {
                CarouselPage page = new CarouselPage(this);
                pages[i] = page;
                page.pageView = createPageView();
                page.pageTexture = new Texture("SC_Page" + i, page.pageView, false);
            }

            pagesCreated = true;
        }
        SettingsScreen settings = SettingsScreen.getInstance();
        settings.setVisible(true);
        // Settings buttons 0 and 1 are the Cancel and Clear buttons. They are fetched once,
        // until resetInitialized.
        if(!initialized)
        {
            settings.load();
            cancelButton = settings.getButton(0);
            clearButton = settings.getButton(1);
            initialized = true;
        }
        if(instructSprite == null)
        {
            instructBitmap = new SwipeHintBitmap();
            instructSprite = new Texture("SC_Instruct", instructBitmap, true);
            int width = instructBitmap.getWidth();
            int height = instructBitmap.getHeight();
            instructLayout = new SpriteQuad(instructSprite, 0, 0, width, height, width >> 1, height);
            float scale = instructBitmap.getScale();
            instructLayout.setScale(scale, scale);
        } else
        {
            instructSprite.setManaged(true);
            int width = instructBitmap.getWidth();
            int height = instructBitmap.getHeight();
            // On later entries the region is rebuilt from the bitmap's current width and height.
            instructLayout.setRegion(instructSprite, 0, 0, width, height, width >> 1, height);
        }
        // The hint is drawn at the horizontal middle and the full layout height.
        layoutX = pageWidth * 0.5F;
        layoutY = ScreenScale.getLayoutHeight();
        SelectedMessage.setVisible(true);
        centerPage = getStartPage();
        // Slot 0 gets the previous unlocked page and slot 2 the next one. With 5 pages, a start
        // page of 0 and nothing locked, the slots hold 4, 0 and 1.
        for(int slot = 0; slot < 3; slot++)
        {
            int item = centerPage;
            if(slot == 0)
            {
                item = findNextPage(item, -1);
            } else
            if(slot == 2)
            {
                item = findNextPage(item, 1);
            }
            pages[slot].pageView.setIndex(item);
        }

        // The center is always slot 1 after enter.
        currentIndex = 1;
        pages[1].pageTexture.setManaged(true);
        // Side textures become managed on the second update after this point.
        sideTextureDelay = 0;
        if(needInitPages)
        {
            ChooserRenderer centerView = pages[1].pageView;
            float scale = centerView.getScale();
            // The scaled page height, used as the vertical tap zone starting at pageTop.
            pageHeight = (int)(centerView.getHeight() * scale);
            pageTop = 0.0F;
            fullPageCentered = false;
            // True only when the unscaled page height equals the screen's short side; drawPages
            // then switches to nearest filtering.
            if(centerView.getHeight() == ScreenScale.getShortSide())
            {
                fullPageCentered = true;
            }
            for(int slot = 0; slot < 3; slot++)
            {
                CarouselPage page = pages[slot];
                // All three sprites take the center view's size and scale; drawPages binds each
                // slot's own texture before drawing its sprite.
                page.pageSprite = new SpriteQuad(pages[1].pageTexture, 0, 0, centerView.getWidth(), centerView.getHeight(), 0.0F, 0.0F);
                page.pageSprite.setScale(scale, scale);
            }

        }
        tapPending = false;
        touchDown = false;
        fingerDown = false;
        scrollOffset = 0.0F;
        // A fling crosses one page in FLING_DURATION; a 480 px page gives 1920 px per second.
        flingSpeed = pageWidth / FLING_DURATION;
        scrollState = 1;
        phase = 1;
        selectPending = false;
        nextActionTime = 0L;
        // Hides every settings button, then shows Cancel, and shows Clear only for a page with an
        // action button.
        SettingsScreen.getInstance().setVisibleAll(false);
        cancelButton.setVisible(true);
        if(pages[1].pageView.hasActionButton())
        {
            clearButton.setVisible(true);
        }
        // The Clear button sits at GameModeIcon's clear button position.
        float clearPos[] = GameModeIcon.getClearButtonPosition();
        clearButton.setX(clearPos[0]);
        clearButton.setY(clearPos[1]);
    }

    public void exit()
    {
        // Textures are unmanaged, but the pages and sprites are kept for the next enter.
        instructSprite.setManaged(false);
        SelectedMessage.setVisible(false);
        SettingsScreen.getInstance().setVisible(false);
        for(int i = 0; i < 3; i++)
        {
            pages[i].pageTexture.setManaged(false);
        }

    }

    /**
     * Only y is tested: it must lie in [pageTop, pageTop + pageHeight).
     */
    private boolean isInTapZone(float x, float y)
    {
        boolean inZone = false;
        if(y >= pageTop)
        {
            if(y < pageHeight + pageTop)
            {
                inZone = true;
            }
        }
        return inZone;
    }

    public void onTouchDown(float x, float y)
    {
        // Buttons get the touch first; the carousel sees it only in phase 1 and only when no
        // button took it.
        if(phase == 1 && !ButtonManager.getInstance().press(x, y))
        {
            // A tap candidate needs three things: no earlier gesture left for updateScroll, no
            // fling running, and y in the tap zone.
            tapPending = !touchDown && scrollState == 1 && isInTapZone(x, y);
            touchDownTime = SystemClock.uptimeMillis();
            touchDown = true;
            fingerDown = true;
            touchX = x;
            downX = x;
            // Clear stays hidden while the finger is on the page; updateScroll or advancePage
            // shows it again.
            if(pages[currentIndex].pageView.hasActionButton())
            {
                clearButton.setVisible(false);
            }
        }
    }

    public void onTouchMove(float x, float y)
    {
        // Drags only move touchX while a gesture is tracked, so a drag after a fling has started
        // is ignored.
        if(phase == 1 && !ButtonManager.getInstance().drag(x, y) && touchDown)
        {
            touchX = x;
        }
    }

    public void onTouchUp(float x, float y)
    {
        if(phase == 1 && !ButtonManager.getInstance().release(x, y))
        {
            fingerDown = false;
            if(tapPending)
            {
                // With a down at x 100, an up at x 110 within 300 ms is a tap, and an up at x 120
                // is not. The movement test is skipped once updateScroll has ended the gesture.
                if(isInTapZone(x, y) && !(touchDown && Math.abs(x - downX) >= TAP_MOVE_THRESHOLD)
                    && SystemClock.uptimeMillis() - touchDownTime < TAP_TIMEOUT)
                {
                    // A tap selects the centered page and starts the select transition; update
                    // returns 2 when it ends.
                    setPageIndex(centerPage);
                    selectPending = true;
                    phase = 2;
                    nextPhase = 2;
                }
                tapPending = false;
            }
        }
    }

    /**
     * Steps index by step (±1) with wraparound, skipping locked pages. With 5 pages, stepping
     * forward from 4 gives 0. If every other page is locked, the cycle returns index itself.
     */
    private int findNextPage(int index, int step)
    {
        int count = getPageCount();
        do
        {
            index += step;
            if(index < 0)
            {
                index = count - 1;
            } else
            if(index >= count)
            {
                index = 0;
            }
        } while(isPageLocked(index));
        return index;
    }

    private void advancePage()
    {
        // The default of 2 covers a beyondSlot of -1.
        int refillSlot = 2;
        int step;
        // A drag to the right, a positive direction, brings in the previous page.
        if(flingDirection > 0.0F)
        {
            step = -1;
        } else
        {
            step = 1;
        }
        centerPage = findNextPage(centerPage, step);
        // The ring rotates: the neighbour in the step direction becomes the center slot.
        currentIndex += step;
        if(currentIndex < 0)
        {
            currentIndex = 2;
        } else
        if(currentIndex > 2)
        {
            currentIndex = 0;
        }
        // The page beyond the new center gets the next item
        int beyondSlot = currentIndex + step;
        // beyondSlot is off the ring by at most one. When it is -1, slot 2 is refilled. With
        // currentIndex 2 and step = 1, it is 3 and slot 0 is refilled.
        if(beyondSlot >= 0)
        {
            if(beyondSlot > 2)
            {
                refillSlot = 0;
            } else
            {
                refillSlot = beyondSlot;
            }
        }
        int item = findNextPage(centerPage, step);
        pages[refillSlot].pageView.setIndex(item);
        // Only the refilled slot's texture is reloaded; the other two keep what they show.
        pages[refillSlot].pageTexture.reload();
        if(pages[currentIndex].pageView.hasActionButton())
        {
            clearButton.setVisible(true);
        }
    }

    private void updateScroll()
    {
        if(scrollState == 1)
        {
            if(touchDown)
            {
                // While dragging, the pages follow the finger.
                scrollOffset = touchX - downX;
                if(Math.abs(scrollOffset) > SWIPE_THRESHOLD)
                {
                    scrollState = 2;
                    flingDirection = Math.signum(scrollOffset);
                    touchDown = false;
                    tapPending = false;
                } else
                if(!fingerDown)
                {
                    touchDown = false;
                    scrollOffset = 0.0F;
                    if(pages[currentIndex].pageView.hasActionButton())
                    {
                        clearButton.setVisible(true);
                    }
                }
            } else
            {
                scrollOffset = 0.0F;
            }
        } else
        if(scrollState == 2)
        {
            float delta = GameRenderer.getDeltaTime();
            // The frame delta is capped at 0.1 s, so one slow frame moves at most 0.4 of a page.
            // At 0.016 s and 1920 px per second a frame moves about 31 px.
            float step = !(delta > 0.1F) ? delta : 0.1F;
            scrollOffset = step * (flingDirection * flingSpeed) + scrollOffset;
            if(Math.abs(scrollOffset) >= pageWidth)
            {
                scrollState = 3;
                // Clamped to exactly one page so that the last fling frame lands on the neighbour.
                scrollOffset = flingDirection * pageWidth;
            }
        } else
        if(scrollState == 3)
        {
            // State 3 is drawn for one frame at a full page's offset. The rotation plus the zero
            // offset then show the same page at the center.
            advancePage();
            scrollState = 1;
            scrollOffset = 0.0F;
        }
    }

    /**
     * Returns true on the frame the transition ends, and sets phase 4. A close request (nextPhase
     * 3) ends at once from phase 2. A select runs the timer up to TRANSITION_DURATION. Phase 4
     * always returns false afterwards.
     */
    private boolean updateTransition()
    {
        boolean finished = true;
        if(phase == 2)
        {
            if(nextPhase != 3)
            {
                // A select starts the timer, while a close skips to finished on this same call.
                phaseTimer = 0.0F;
                timerStarted = true;
                phase = 3;
                finished = false;
            }
        } else
        if(phase == 3)
        {
            if(timerStarted)
            {
                timerStarted = false;
                phaseTimer = FIRST_STEP;
                finished = false;
            } else
            {
                // With 0.016 s frames the timer goes from 0.0333 to 0.6 in 36 more frames.
                phaseTimer += GameRenderer.getDeltaTime();
                if(!(phaseTimer >= TRANSITION_DURATION))
                {
                    finished = false;
                }
            }
        } else
        {
            finished = false;
        }
        if(finished)
        {
            phase = 4;
        }
        return finished;
    }

    /**
     * Returns 1 while the carousel stays. On the frame a transition ends it returns nextPhase (2
     * select, 3 close). closeRequested, or a click on the Cancel button, requests the close
     * transition.
     */
    public int update(boolean closeRequested)
    {
        // Buttons are updated on every call, including the delay and transition frames.
        ButtonManager.getInstance().updateAll();
        int result;
        // Side page textures are enabled a frame after entering
        if(sideTextureDelay >= 0)
        {
            if(sideTextureDelay == 1)
            {
                pages[0].pageTexture.setManaged(true);
                pages[2].pageTexture.setManaged(true);
                sideTextureDelay = -1;
                result = 1;
            } else
            {
                // The first update raises the delay to 1. Neither delay frame does any scroll or
                // transition work.
                sideTextureDelay++;
                result = 1;
            }
        } else
        if(phase != 1)
        {
            if(updateTransition())
            {
                result = nextPhase;
            } else
            {
                result = 1;
            }
        } else
        {
            updateScroll();
            // Cancel or an outside close request starts the close transition; update returns 3 on
            // the next call.
            if(cancelButton.isClicked() || closeRequested)
            {
                phase = 2;
                nextPhase = 3;
                result = 1;
            } else
            {
                // Clear acts at most once per second, through nextActionTime.
                if(clearButton.isClicked() && SystemClock.uptimeMillis() > nextActionTime)
                {
                    nextActionTime = SystemClock.uptimeMillis() + 1000L;
                    GameManager.getSecondaryMode().postClearConfirm();
                }
                result = 1;
            }
        }
        if(result != 1)
        {
            // When the carousel hands back 2 or 3, every settings button is hidden.
            SettingsScreen.getInstance().setVisibleAll(false);
        }
        return result;
    }

    private void drawPages()
    {
        GL10 gl = GameRenderer.getGl();
        // Drawing starts at the slot before the center, one page width to the left.
        int slot = currentIndex - 1;
        if(slot < 0)
        {
            slot = 2;
        }
        ChooserRenderer centerView = pages[1].pageView;
        float scaledWidth = centerView.getWidth() * centerView.getScale();
        // Each page is centered in pageWidth. With pageWidth 480, a scaled width of 400 and no
        // offset, the x values are -440, 40 and 520, so only the center is on screen.
        float x = (pageWidth - scaledWidth) * 0.5F + (scrollOffset - pageWidth);
        for(int n = 0; n < 3; n++)
        {
            CarouselPage page = pages[slot];
            // Until the side textures are enabled only page 1 is drawn
            if(sideTextureDelay < 0 || slot == 1)
            {
                page.pageTexture.bind();
                if(fullPageCentered)
                {
                    // Nearest sampling maps each texel straight to a pixel for a page of screen
                    // height.
                    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
                    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
                }
                page.pageSprite.draw(x, pageTop);
            }
            if(++slot > 2)
            {
                slot = 0;
            }
            // Each following slot is placed one page to the right.
            x += pageWidth;
        }

    }

    private void drawHint()
    {
        instructSprite.bind();
        instructLayout.draw(layoutX, layoutY);
    }

    public void draw()
    {
        float progress = 1.0F;
        GL10 gl = GameRenderer.getGl();
        // The frame starts as opaque black.
        gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        // Pages are drawn opaque; blending is turned on only for the hint and buttons.
        gl.glDisable(GL10.GL_BLEND);
        drawPages();
        gl.glEnable(GL10.GL_BLEND);
        // Fragments take the texture color alone and are blended as premultiplied alpha.
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        drawHint();
        ButtonManager.getInstance().drawAll();
        if(phase != 1)
        {
            // Progress is phaseTimer over TRANSITION_DURATION, capped at 1; only a select animates
            // the message.
            float ratio = phaseTimer / TRANSITION_DURATION;
            if(!(ratio > 1.0F))
            {
                progress = ratio;
            }
            if(nextPhase == 2)
            {
                SelectedMessage.updateAnimation(progress);
            }
        }
    }

}
