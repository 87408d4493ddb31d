/*
 * An empty package-private class with no fields or methods.
 */
package com.kk.dict.provider;

class DictProviderPlaceholder {}
