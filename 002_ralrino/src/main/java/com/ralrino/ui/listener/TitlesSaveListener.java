package com.ralrino.ui.listener;

public interface TitlesSaveListener {
    /**
     * duration is a boxed Integer; unboxing a null throws NullPointerException.
     */
    void onSave( String titles, String mode, Integer duration );
}
