/*
 * Disables the filter board and hides the hint bubble on entry, then stays by returning 1 every
 * frame.
 */
package com.cyveria.game;

/**
 * 游戏状态类：Idle
 */
class IdleState extends GameState {

    @Override
    public void enter() {
        FilterBoard.setFilterEnabled(false);
        GameManager.getHintBubble().setVisible(false);
    }

    @Override
    public int update() {
        return 1;
    }
}
