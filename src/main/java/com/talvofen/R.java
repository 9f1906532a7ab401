package com.talvofen;

public final class R {
  private R() {}
}
