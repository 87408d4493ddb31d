/*
 * Empty package-private class with no fields or methods.
 */
package com.kk.dict.activity;

class DetailPlaceholder {}
