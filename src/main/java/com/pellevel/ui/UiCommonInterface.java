/*
 * Callback through which MenuForm reports the packed menu selection.
 */
package com.pellevel.ui;

public interface UiCommonInterface {
    public void SwitchBack(int index);
}
