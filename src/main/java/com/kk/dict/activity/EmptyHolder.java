/*
 * Declares a package-private class with no fields, methods or explicit constructor.
 */
package com.kk.dict.activity;

class EmptyHolder {
}
