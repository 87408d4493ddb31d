/*
 * Declares an empty package-private class with no members.
 */
package com.kk.dict.view;

class UnusedPlaceholder {

}
