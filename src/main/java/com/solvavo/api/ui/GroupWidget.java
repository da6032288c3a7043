package com.solvavo.api.ui;

/** A box of widgets in a segment's row: it is shown only while one of its children is. */
public interface GroupWidget {
}
