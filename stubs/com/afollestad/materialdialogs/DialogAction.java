/*
 * Stand-in for the material-dialogs library's DialogAction (not served by a reachable registry):
 * names the dialog button that was pressed.
 */
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
