/*
 * Empty class in the home package with no fields or methods declared.
 */
package com.pelvorix.vbox.main.home;

public class HomeStub {
}
