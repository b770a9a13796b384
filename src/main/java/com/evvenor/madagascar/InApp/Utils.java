/*
 * Declares an empty class with no fields or methods.
 */
package com.evvenor.madagascar.InApp;

public class Utils {

    
 
}
