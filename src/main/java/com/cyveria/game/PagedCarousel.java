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
     * Horizontal drag, in layout pixels, beyond which a drag turns into a page fling.
     */
    private static final float SWIPE_THRESHOLD = 80F;
    /**
     * A tap must be released within this many milliseconds of touch down.
     */
    private static final long TAP_TIMEOUT = 300L;
    /**
     * A tap fails if the finger ends at least this far, horizontally, from where it went down.
     */
    private static final float TAP_MOVE_THRESHOLD = 15F;
    /**
     * Seconds of the select transition before it finishes. SelectedMessage also uses this value as
     * the split between its two hops.
     */
    private static final float TRANSITION_DURATION = 0.6F;
    /**
     * A fling covers one page width in this many seconds.
     */
    private static final float FLING_DURATION = 0.25F;
    /**
     * Value the transition timer starts from on its first timed frame.
     */
    private static final float FIRST_STEP = 0.0333F;
    /**
     * Shared by all carousels. resetInitialized clears it, so the settings buttons are fetched
     * again on the next enter.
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
     * 1 is interactive, 2 is transition requested, 3 is timed transition, 4 is finished.
     */
    private int phase;
    /**
     * Value update returns when the transition ends: 2 after a tap select, 3 after a close
     * request.
     */
    private int nextPhase;
    private float phaseTimer;
    private boolean timerStarted;
    private boolean selectPending;
    private long nextActionTime;
    private boolean pagesCreated;
    /**
     * A three-slot ring. pages[currentIndex] is the centre page, and its neighbours wrap round
     * modulo 3.
     */
    private CarouselPage pages[];
    private int currentIndex;
    private boolean fullPageCentered;
    /**
     * Item index shown on the centre page.
     */
    private int centerPage;
    private boolean tapPending;
    private long touchDownTime;
    private boolean touchDown;
    private boolean fingerDown;
    private float touchX;
    private float downX;
    private float scrollOffset;
    private float pageTop;
    private int pageHeight;
    private float pageWidth;
    /**
     * 1 follows the finger, 2 is flinging, 3 means the fling reached a full page and the ring
     * advances on the next update.
     */
    private int scrollState;
    private float flingDirection;
    private float flingSpeed;
    /**
     * Starts at 0 on enter and counts up; -1 once the side textures are managed.
     */
    private int sideTextureDelay;

    protected abstract int getStartPage();

    protected abstract int getPageCount();

    protected abstract void setPageIndex(int i);

    protected abstract ChooserRenderer createPageView();

    /**
     * At least one page must be unlocked, or findNextPage loops forever.
     */
    protected boolean isPageLocked(int i)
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

    /**
     * Pages are created once per instance and reused on later enters. The centre starts at
     * getStartPage, and the neighbours get the nearest unlocked items on either side.
     */
    public void enter()
    {
        pageWidth = ScreenScale.getLayoutWidth();
        boolean needInitPages = !pagesCreated;
        if(!pagesCreated)
        {
            pages = new CarouselPage[3];
            for(int i = 0; i < 3; i++)
            {
                CarouselPage carouselpage = new CarouselPage(this);
                pages[i] = carouselpage;
                ChooserRenderer chooserrenderer = createPageView();
                carouselpage.pageView = chooserrenderer;
                String s = "SC_Page" + i;
                Texture texture = new Texture(s, carouselpage.pageView, false);
                carouselpage.pageTexture = texture;
            }

            pagesCreated = true;
        }
        SettingsScreen settingsscreen = SettingsScreen.getInstance();
        settingsscreen.setVisible(true);
        // Settings buttons 0 and 1 act as the swipe and cursor controls. They are fetched once,
        // until resetInitialized.
        if(!initialized)
        {
            settingsscreen.load();
            cancelButton = settingsscreen.getButton(0);
            clearButton = settingsscreen.getButton(1);
            initialized = true;
        }
        // The hint bitmap is built only once. Later enters just re-enable its texture and refresh
        // the region from the measured size.
        if(instructSprite == null)
        {
            instructBitmap = new SwipeHintBitmap();
            instructSprite = new Texture("SC_Instruct", instructBitmap, true);
            int k = instructBitmap.getWidth();
            int l = instructBitmap.getHeight();
            instructLayout = new SpriteQuad(instructSprite, 0, 0, k, l, k >> 1, l);
            float f = instructBitmap.getScale();
            instructLayout.setScale(f, f);
        } else
        {
            instructSprite.setManaged(true);
            int i1 = instructBitmap.getWidth();
            int j1 = instructBitmap.getHeight();
            instructLayout.setRegion(instructSprite, 0, 0, i1, j1, i1 >> 1, j1);
        }
        // The hint is drawn at the horizontal centre, at y equal to the layout height.
        layoutX = pageWidth * 0.5F;
        layoutY = ScreenScale.getLayoutHeight();
        SelectedMessage.setVisible(true);
        centerPage = getStartPage();
        for(int i2 = 0; i2 < 3; i2++)
        {
            int j2 = centerPage;
            if(i2 == 0)
            {
                j2 = findNextPage(j2, -1);
            } else
            if(i2 == 2)
            {
                j2 = findNextPage(j2, 1);
            }
            pages[i2].pageView.setIndex(j2);
        }

        // The ring always restarts with pages[1] centred, whichever slot was centred at the last
        // exit.
        currentIndex = 1;
        pages[1].pageTexture.setManaged(true);
        // Only the centre texture is enabled here. update enables the two side textures a frame
        // later.
        sideTextureDelay = 0;
        // Page geometry is measured once, from the centre page on the first enter.
        if(needInitPages)
        {
            ChooserRenderer chooserrenderer2 = pages[1].pageView;
            float f2 = chooserrenderer2.getScale();
            // The scaled page height, used as the vertical tap zone starting at pageTop.
            pageHeight = (int)(chooserrenderer2.getHeight() * f2);
            pageTop = 0.0F;
            fullPageCentered = false;
            // A page exactly as tall as the short screen side gets nearest filtering in drawPages.
            if(chooserrenderer2.getHeight() == ScreenScale.getShortSide())
            {
                fullPageCentered = true;
            }
            for(int k3 = 0; k3 < 3; k3++)
            {
                CarouselPage carouselpage2 = pages[k3];
                // All three sprites use pages[1]'s texture and size. drawPages binds each page's
                // own texture before drawing, so only the size is shared.
                carouselpage2.pageSprite = new SpriteQuad(pages[1].pageTexture, 0, 0, chooserrenderer2.getWidth(), chooserrenderer2.getHeight(), 0.0F, 0.0F);
                carouselpage2.pageSprite.setScale(f2, f2);
            }

        }
        tapPending = false;
        touchDown = false;
        fingerDown = false;
        scrollOffset = 0.0F;
        // One page width per 0.25 s. For example, a 480 px width gives 1920 px/s.
        flingSpeed = pageWidth / FLING_DURATION;
        scrollState = 1;
        phase = 1;
        selectPending = false;
        nextActionTime = 0L;
        SettingsScreen.getInstance().setVisibleAll(false);
        cancelButton.setVisible(true);
        if(pages[1].pageView.hasActionButton())
        {
            clearButton.setVisible(true);
        }
        // The cursor control sits at the clear button's position.
        float af[] = GameModeIcon.getClearButtonPosition();
        clearButton.setX(af[0]);
        clearButton.setY(af[1]);
    }

    /**
     * Textures are disabled, but the pages are kept for the next enter.
     */
    public void exit()
    {
        instructSprite.setManaged(false);
        SelectedMessage.setVisible(false);
        SettingsScreen settingsscreen = SettingsScreen.getInstance();
        boolean flag = false;
        settingsscreen.setVisible(flag);
        for(int i = 0; i < 3; i++)
        {
            CarouselPage carouselpage = pages[i];
            Texture texture = carouselpage.pageTexture;
            texture.setManaged(flag);
        }

    }

    /**
     * Only y is tested: it must lie in [pageTop, pageTop + pageHeight).
     */
    private boolean isInTapZone(float f, float f1)
    {
        boolean flag = false;
        if(f1 >= pageTop)
        {
            float f2 = pageHeight + pageTop;
            if(f1 < f2)
            {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Ignored outside the interactive phase or when a button takes the touch. A tap can only start
     * if no touch is in progress, no fling is running, and the point is in the zone.
     */
    public void onTouchDown(float f, float f1)
    {
        if(phase == 1 && !ButtonManager.getInstance().press(f, f1))
        {
            tapPending = !touchDown && scrollState == 1 && isInTapZone(f, f1);
            touchDownTime = SystemClock.uptimeMillis();
            touchDown = true;
            // Marks the finger as held. onTouchUp clears it, and updateScroll then ends the drag.
            fingerDown = true;
            touchX = f;
            downX = f;
            if(pages[currentIndex].pageView.hasActionButton())
            {
                clearButton.setVisible(false);
            }
        }
    }

    public void onTouchMove(float f, float f1)
    {
        if(phase == 1 && !ButtonManager.getInstance().drag(f, f1) && touchDown)
        {
            touchX = f;
        }
    }

    public void onTouchUp(float f, float f1)
    {
        if(phase == 1 && !ButtonManager.getInstance().release(f, f1))
        {
            fingerDown = false;
            if(tapPending)
            {
                // A tap selects only if it is released in the zone, less than 15 px horizontally
                // from the down point and under 300 ms. It then starts a transition that returns
                // 2.
                if(isInTapZone(f, f1) && !(touchDown && Math.abs(f - downX) >= TAP_MOVE_THRESHOLD)
                    && SystemClock.uptimeMillis() - touchDownTime < TAP_TIMEOUT)
                {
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
     * Steps by j (±1) with wraparound, skipping locked pages. With 5 pages, stepping forward from
     * 4 gives 0. If every other page is locked, the cycle returns i itself.
     */
    private int findNextPage(int i, int j)
    {
        int k = getPageCount();
        do
        {
            i += j;
            if(i < 0)
            {
                i = k - 1;
            } else
            if(i >= k)
            {
                i = 0;
            }
        } while(isPageLocked(i));
        return i;
    }

    /**
     * Runs once a fling completes. A positive (rightward) fling moves to the previous item and
     * ring slot; a negative one moves to the next.
     */
    private void advancePage()
    {
        int i = 2;
        int j;
        if(flingDirection > 0.0F)
        {
            j = -1;
        } else
        {
            j = 1;
        }
        centerPage = findNextPage(centerPage, j);
        currentIndex += j;
        if(currentIndex < 0)
        {
            currentIndex = 2;
        } else
        if(currentIndex > 2)
        {
            currentIndex = 0;
        }
        // The page beyond the new center gets the next item
        int k = currentIndex + j;
        // k is off the ring by at most one. When k is -1, slot 2 is refilled. With currentIndex 2
        // and j = 1, k is 3 and slot 0 is refilled.
        if(k >= 0)
        {
            if(k > 2)
            {
                i = 0;
            } else
            {
                i = k;
            }
        }
        int l = findNextPage(centerPage, j);
        pages[i].pageView.setIndex(l);
        // Reloaded so the texture shows the newly assigned item.
        pages[i].pageTexture.reload();
        if(pages[currentIndex].pageView.hasActionButton())
        {
            clearButton.setVisible(true);
        }
    }

    private void updateScroll()
    {
        float f = 0.1F;
        if(scrollState == 1)
        {
            if(touchDown)
            {
                // The offset follows the finger. Beyond 80 px a fling starts in the drag direction
                // and any pending tap is cancelled.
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
                    // The finger was lifted before the threshold, so the page snaps back to offset
                    // 0.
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
            float f1 = GameRenderer.getDeltaTime();
            // Delta is capped at 0.1 s, so one long frame moves at most a tenth of a second of
            // fling.
            float f2 = !(f1 > 0.1F) ? f1 : f;
            scrollOffset = f2 * (flingDirection * flingSpeed) + scrollOffset;
            if(Math.abs(scrollOffset) >= pageWidth)
            {
                scrollState = 3;
                // Clamped to exactly one page width, so the ring lines up when it advances.
                scrollOffset = flingDirection * pageWidth;
            }
        } else
        if(scrollState == 3)
        {
            // The advance comes one update after the clamp, so the full-page position is drawn
            // first.
            advancePage();
            scrollState = 1;
            scrollOffset = 0.0F;
        }
    }

    /**
     * Returns true on the frame the transition ends, and sets phase 4. A close request (nextPhase
     * 3) ends at once from phase 2. A select runs the timer up to TRANSITION_DURATION. Phase 4 always
     * returns false afterwards.
     */
    private boolean updateTransition()
    {
        boolean flag = true;
        if(phase == 2)
        {
            if(nextPhase != 3)
            {
                phaseTimer = 0.0F;
                timerStarted = true;
                phase = 3;
                flag = false;
            }
        } else
        if(phase == 3)
        {
            if(timerStarted)
            {
                timerStarted = false;
                // The first timed frame uses a fixed step instead of the frame delta.
                phaseTimer = FIRST_STEP;
                flag = false;
            } else
            {
                phaseTimer += GameRenderer.getDeltaTime();
                if(!(phaseTimer >= TRANSITION_DURATION))
                {
                    flag = false;
                }
            }
        } else
        {
            flag = false;
        }
        if(flag)
        {
            phase = 4;
        }
        return flag;
    }

    /**
     * Returns 1 while the carousel stays. On the frame a transition ends it returns nextPhase (2
     * select, 3 close). flag, or a click on the swipe control, requests the close transition.
     */
    public int update(boolean flag)
    {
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
            if(cancelButton.isClicked() || flag)
            {
                phase = 2;
                nextPhase = 3;
                result = 1;
            } else
            {
                // Action button presses take effect at most once per second.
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
            // Any result other than 1 closes the settings screen.
            SettingsScreen.getInstance().setVisibleAll(false);
        }
        return result;
    }

    /**
     * Draws the previous, centre and next slots from left to right. Example: a 480 px width, a 320
     * px scaled page and offset 0 give x = -400, 80 and 560.
     */
    private void drawPages()
    {
        GL10 gl10 = GameRenderer.getGl();
        int i = currentIndex - 1;
        if(i < 0)
        {
            i = 2;
        }
        ChooserRenderer chooserrenderer = pages[1].pageView;
        float f = chooserrenderer.getWidth();
        float f1 = chooserrenderer.getScale() * f;
        float f2 = scrollOffset - pageWidth;
        float f3 = (pageWidth - f1) * 0.5F + f2;
        for(int l = 0; l < 3; l++)
        {
            CarouselPage carouselpage = pages[i];
            // Until the side textures are enabled only page 1 is drawn
            if(sideTextureDelay < 0 || i == 1)
            {
                carouselpage.pageTexture.bind();
                if(fullPageCentered)
                {
                    // Sets GL_NEAREST min and mag filtering on the bound page texture of
                    // GL_TEXTURE_2D.
                    gl10.glTexParameterf(3553, 10241, 9728F);
                    gl10.glTexParameterf(3553, 10240, 9728F);
                }
                carouselpage.pageSprite.draw(f3, pageTop);
            }
            if(++i > 2)
            {
                i = 0;
            }
            f3 += pageWidth;
        }

    }

    private void drawHint()
    {
        Texture texture = instructSprite;
        texture.bind();
        SpriteQuad spritequad = instructLayout;
        float f = layoutX;
        float f1 = layoutY;
        spritequad.draw(f, f1);
    }

    public void draw()
    {
        float f5 = 1.0F;
        GL10 gl10 = GameRenderer.getGl();
        gl10.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        gl10.glClear(16384);
        gl10.glEnable(3553);
        // Pages are drawn without blending. Blending with ONE, ONE_MINUS_SRC_ALPHA and the
        // GL_REPLACE texture env apply only to the hint and the buttons.
        gl10.glDisable(3042);
        drawPages();
        gl10.glEnable(3042);
        gl10.glTexEnvf(8960, 8704, 7681F);
        gl10.glBlendFunc(1, 771);
        drawHint();
        ButtonManager buttonmanager = ButtonManager.getInstance();
        buttonmanager.drawAll();
        if(phase != 1)
        {
            // Progress is phaseTimer / 0.6, capped at 1, so 0.3 s gives 0.5. Only the select
            // transition animates the message.
            float f9 = phaseTimer / TRANSITION_DURATION;
            if(!(f9 > 1.0F))
            {
                f5 = f9;
            }
            if(nextPhase == 2)
            {
                SelectedMessage.updateAnimation(f5);
            }
        }
    }

}
