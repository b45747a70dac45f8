/*
 * Argument check that throws NullPointerException, naming the argument, when the argument is null.
 */
package com.renlefen.events;

final class Utility {

    static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }
}
