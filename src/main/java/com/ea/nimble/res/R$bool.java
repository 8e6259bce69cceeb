package com.ea.nimble.res;

/**
 * Declares no fields; final with a private constructor, so it has no instances or subclasses.
 */
public final class R$bool {
  
  private R$bool() {
    // This is a static class. It should not be instantiated.
  }
}
