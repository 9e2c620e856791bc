package app.multipath.compat;

import app.multipath.common.engine.MultipathEngineBase;

/**
 * Declares no members, so it behaves exactly as MultipathEngineBase does.
 */
public class MultipathEngineCompatA extends MultipathEngineBase {
}
