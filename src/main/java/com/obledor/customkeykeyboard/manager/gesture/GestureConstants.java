package com.obledor.customkeykeyboard.manager.gesture;

/**
 * The commands GestureInterpreter reads from a touch gesture on the Latin keyboard.
 */
public class GestureConstants {

    private GestureConstants() {}

    public enum GestureCommand {
        NO_GESTURE,
        SWIPE_TYPING,
        SWIPE_TYPING_WITH_LAST_PUNCT,
        DELETE,
        DELETE_LAST_WORD,
        SHOW_NUMBER_ROW,
        HIDE_NUMBER_ROW,
        CURSOR_MOVEMENT
    }
}
