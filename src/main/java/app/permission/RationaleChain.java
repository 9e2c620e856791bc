package app.permission;

/**
 * Lets a rationale go on to the system request once the user has read it.
 */
public interface RationaleChain {
    void proceed();
}
