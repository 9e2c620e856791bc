package app.multipath.compat;

import app.multipath.engine.MultipathEngineManager;

/**
 * Declares no members; all behaviour comes unchanged from MultipathEngineManager.
 */
public class MultipathEngineCompatB extends MultipathEngineManager {}
