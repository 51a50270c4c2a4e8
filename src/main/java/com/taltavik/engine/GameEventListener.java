/*
 * Declares an empty interface in the engine package, with no methods to implement.
 */
package com.taltavik.engine;

public interface GameEventListener {

}
