/*
 * Declares an empty package-private class that has no members at all.
 */
package com.kk.dict.activity;

class EmptyDownloadStub {
}
