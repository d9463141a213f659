/*
 * Empty class with no members; it declares nothing and holds no state.
 */
package com.callelia.cycliqplus2;

public class DataBindingTriggerClass {
}
