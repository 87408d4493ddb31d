package com.kk.dict.service;

/**
 * Empty package-private class with no fields or methods.
 */
class ServiceStub {
}
