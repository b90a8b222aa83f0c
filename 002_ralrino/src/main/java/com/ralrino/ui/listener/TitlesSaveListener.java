package com.ralrino.ui.listener;

public interface TitlesSaveListener {
    /**
     * titleHeight is a boxed Integer; unboxing a null throws NullPointerException.
     */
    void onSave( String language1, String language2, Integer titleHeight );
}
