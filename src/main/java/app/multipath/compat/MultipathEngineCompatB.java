package app.multipath.compat;

import app.multipath.common.MultipathServiceBase;

/**
 * Declares no members; all behaviour comes unchanged from MultipathServiceBase.
 */
public class MultipathEngineCompatB extends MultipathServiceBase {}
