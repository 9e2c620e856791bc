/*
 * Declares an empty public class with no fields or methods.
 */
package app.sentinel;

public class Sentinel {
}
