package app.multipath.compat;

import app.multipath.engine.MultipathEngineManager;

/**
 * Declares no members, so it behaves exactly as MultipathEngineManager does.
 */
public class MultipathEngineCompatA extends MultipathEngineManager {
}
