/*
 * Declares an empty class with no fields or methods.
 */
package com.fendalia.allcodexk.common;

public class ImageAndFlag {
}
