/*
 * An empty package-private class that declares no fields or methods.
 */
package com.kk.dict.request;

class ReservedStubJ {
}
