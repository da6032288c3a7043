package com.solvavo.apm;

/**
 * A source of APM data registered with KonyAPM.
 */
public interface IKonyAPMProvider {
}
