/*
 * Declares an empty public class that has no fields or methods.
 */
package com.ralretix.bomberman.connectivity;

public class Joiner {
}
