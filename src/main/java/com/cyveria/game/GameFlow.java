/*
 * Runs the game as a static state machine. IDs are 1 for "no change", 2 idle, 3 slide, 4 grab and
 * 5 insert. update first applies a pending ID, then steps Transition, then stores the current
 * state's return value as the next pending ID, so any change takes effect on the following update.
 * init must be called before the touch or update methods, which call s_Current. Touch events reach
 * the current state only while a drag that began on the cursor is active.
 */
package com.cyveria.game;

/**
 * 游戏流程控制类
 */
public class GameFlow {
    private static IdleState s_IdleState;
    private static SlideState s_SlideState;
    private static GrabState s_GrabState;
    private static InsertState s_InsertState;

    private static boolean s_Initialized;
    /**
     * Cleared by onPress and set by a state's touchDown when the press lands on the cursor.
     */
    static boolean g_HitCursor;
    static boolean g_Dragging;
    static float g_CursorOffsetX;
    static float g_CursorOffsetY;
    static boolean g_CursorInTarget;
    static boolean g_Won;
    private static int s_CurrentId;
    /**
     * Holds 1 when no change is due; init sets it to 2, so the first update enters IdleState again
     * through advanceState.
     */
    private static int s_PendingId;
    private static GameState s_Current;
    /**
     * 1 none, 2 up, 3 down, 4 toward the target; SlideState reads it on entry and resets it to 1.
     */
    static int g_SlideMode;

    /**
     * 初始化游戏流程
     */
    public static void init() {
        // States are built once, and later init calls reuse the same instances.
        if (!s_Initialized) {
            s_IdleState = new IdleState();
            s_SlideState = new SlideState();
            s_GrabState = new GrabState();
            s_InsertState = new InsertState();
            s_Initialized = true;
        }
        FilterBoard.reset();
        Transition.reset();
        g_Dragging = false;
        g_CursorInTarget = false;
        g_Won = false;
        s_CurrentId = 1;
        s_PendingId = 2;
        s_Current = s_IdleState;
        g_SlideMode = 1;
        s_Current.enter();
    }

    /**
     * 设置滤镜启用
     */
    public static void setFilterEnabled(boolean enabled) {
        FilterBoard.setFilterActive(enabled);
    }

    /**
     * 游戏板是否就绪
     */
    public static boolean isBoardReady() {
        return FilterBoard.isFilterEnabled();
    }

    /**
     * 设置向上滑动
     */
    public static void setSlideUp() {
        // Overrides whatever the current state returned last frame, and the next update enters
        // SlideState.
        s_PendingId = 3;
        g_SlideMode = 2;
    }

    /**
     * 设置向下滑动
     */
    public static void setSlideDown() {
        s_PendingId = 3;
        g_SlideMode = 3;
    }

    /**
     * 玩家是否胜利
     */
    public static boolean isWon() {
        return g_Won;
    }

    /**
     * 游标是否被抓取
     */
    public static boolean isGrabbed() {
        return g_CursorInTarget;
    }

    /**
     * 游戏是否正在播放动画
     */
    public static boolean isAnimating() {
        return Transition.isRunning();
    }

    /**
     * 游戏是完成
     */
    public static boolean isFinished() {
        // Also true while InsertState is current, even before a win.
        return g_Won || s_CurrentId == 5;
    }

    /**
     * 触地下时
     */
    public static boolean onPress(float x, float y) {
        g_HitCursor = false;
        s_Current.touchDown(x, y);
        if (g_HitCursor) {
            // g_Dragging is never cleared here, so a drag still active from an earlier press keeps
            // the result true.
            g_Dragging = true;
        }
        return g_Dragging;
    }

    /**
     * 拖动时
     */
    public static boolean onDrag(float x, float y) {
        if (!g_Dragging) {
            return false;
        } else {
            s_Current.touchDragged(x, y);
            return true;
        }
    }

    /**
     * 放手时
     */
    public static void onRelease(float x, float y) {
        if (g_Dragging) {
            s_Current.touchUp(x, y);
            g_Dragging = false;
        }
    }

    /**
     * 目标位置
     */
    static float[] computeTargetPos() {
        boolean otherEnd = GameManager.getPrimaryMode().isOtherEnd();
        int corner = otherEnd ? 2 : 3;
        // computeBounds runs with layout turned off, and layout is turned back on before the point
        // is mapped.
        ScreenScale.setLayout(false);
        Bounds bounds = PaperScene.getInstance().computeBounds(corner);
        ScreenScale.setLayout(true);
        // Horizontal midpoint of the bounds, on the top edge at the other end and the bottom edge
        // otherwise.
        return ScreenScale.mapPointCw(
                (bounds.left + bounds.right) * 0.5f,
                otherEnd ? bounds.top : bounds.bottom);
    }

    /**
     * 根据状态获取状态实例
     */
    private static GameState stateFor(int id) {
        GameState target;
        switch (id) {
            case 2:
                target = s_IdleState;
                break;
            case 3:
                target = s_SlideState;
                break;
            case 4:
                target = s_GrabState;
                break;
            case 5:
                target = s_InsertState;
                break;
            default:
                throw new RuntimeException("unknown state type");
        }
        return target;
    }

    /**
     * 更新状态
     */
    private static void advanceState() {
        // stateFor throws for any id outside 2–5, which is why update only calls this when the
        // pending id is not 1.
        s_Current = stateFor(s_PendingId);
        s_CurrentId = s_PendingId;
        s_PendingId = 1;
        s_Current.enter();
    }

    /**
     * 更新
     */
    public static void update() {
        if (s_PendingId != 1) {
            advanceState();
        }
        Transition.step();
        // The state's return value is the next pending id, with 1 meaning stay.
        s_PendingId = s_Current.update();
    }

    /**
     * 显示
     */
    public static void render() {
        FilterBoard.draw();
    }
}
