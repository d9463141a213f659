/*
 * Empty public class with no fields, constructors or methods.
 */
package com.callelia.cycliqplus2;

public class DataBindingInfo {
}
