package com.solvavo.api.ui;

/** A widget that shows no data (a line, a spacer): a segment row without data for it keeps it shown. */
public interface StaticWidget {
}
