/*
 * Stand-in for QMUI 1.x's QMUIDialogAction (the served QMUI lacks the 1.x API the app calls):
 * one button of a QMUIDialog. Only the members the app calls.
 */
package com.qmuiteam.qmui.widget.dialog;

public class QMUIDialogAction {

    public interface ActionListener {
        void onClick(QMUIDialog dialog, int index);
    }

    final CharSequence text;
    final ActionListener listener;

    public QMUIDialogAction(CharSequence text, ActionListener listener) {
        this.text = text;
        this.listener = listener;
    }
}
