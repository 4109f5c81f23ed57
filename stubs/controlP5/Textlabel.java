/*
 * Stand-in for the controlP5 library: Floating.java only declares a field of this type.
 */
package controlP5;

public class Textlabel {
}
