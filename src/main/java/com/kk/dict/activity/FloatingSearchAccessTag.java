/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.kk.dict.activity;

class FloatingSearchAccessTag {
}
