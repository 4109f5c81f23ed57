/*
 * Stand-in for the oscP5 library (netP5 part): Floating.java only declares a field of this type.
 */
package netP5;

public class NetAddress {
}
